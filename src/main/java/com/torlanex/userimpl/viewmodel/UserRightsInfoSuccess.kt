/*
 * Checks a UserRightsInfoBean response by returning its success() result; nothing else is
 * examined.
 */
package com.torlanex.userimpl.viewmodel

import com.jz.common.bean.UserRightsInfoBean
import com.jz.scaffold.keel.bean.RespRoot

private object UserRightsInfoSuccess : (RespRoot<UserRightsInfoBean>) -> Boolean {
    override fun invoke(it: RespRoot<UserRightsInfoBean>): Boolean = it.success()

}
