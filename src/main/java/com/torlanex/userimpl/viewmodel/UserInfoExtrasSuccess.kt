/*
 * Returns a UserInfoExtraDto response's own success() result; as a private object it is reachable
 * only here.
 */
package com.torlanex.userimpl.viewmodel

import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.jz.scaffold.keel.bean.RespRoot

private object UserInfoExtrasSuccess : (RespRoot<UserInfoExtraDto>) -> Boolean {

    override fun invoke(it: RespRoot<UserInfoExtraDto>): Boolean {
        return it.success()
    }

}
