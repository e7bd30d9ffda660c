/*
 * File-private predicate reporting whether a SystemPopupStatusBean response succeeded, decided
 * solely by its success() method.
 */
package com.torlanex.userimpl.viewmodel

import com.torlanex.userimpl.bean.SystemPopupStatusBean
import com.jz.scaffold.keel.bean.RespRoot

private object SystemPopupStatusSuccess : (RespRoot<SystemPopupStatusBean>) -> Boolean {
    override fun invoke(it: RespRoot<SystemPopupStatusBean>): Boolean = it.success()

}
