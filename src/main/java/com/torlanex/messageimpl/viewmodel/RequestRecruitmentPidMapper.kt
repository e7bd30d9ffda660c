/*
 * Pulls the pid out of a response, giving null when the data or its pid is null.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.dto.PidPack
import com.jz.scaffold.keel.bean.RespRoot

internal object RequestRecruitmentPidMapper :
    Function1<RespRoot<PidPack>, @ParameterName(name = "pid") Long?> {
    override fun invoke(it: RespRoot<PidPack>): Long? {
        return it.data?.pid
    }
}
