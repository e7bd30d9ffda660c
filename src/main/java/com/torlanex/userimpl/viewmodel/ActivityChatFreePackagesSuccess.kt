/*
 * Predicate reporting whether an EconomicalPackagesBean response succeeded, by delegating to the
 * response's own success() check.
 */
package com.torlanex.userimpl.viewmodel

import com.torlanex.userimpl.bean.EconomicalPackagesBean
import com.jz.scaffold.keel.bean.RespRoot

private object ActivityChatFreePackagesSuccess : (RespRoot<EconomicalPackagesBean>) -> Boolean {

    override fun invoke(it: RespRoot<EconomicalPackagesBean>): Boolean = it.success()


}
