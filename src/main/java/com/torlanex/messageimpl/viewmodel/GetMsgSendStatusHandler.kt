/*
 * Success callback for the message send-status request. It calls success() and discards the result
 * and the data.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.dto.JgjMessageInfoDto
import com.jz.scaffold.keel.bean.RespRoot

internal object GetMsgSendStatusHandler : (RespRoot<MutableList<JgjMessageInfoDto>>) -> Unit {
    override fun invoke(t: RespRoot<MutableList<JgjMessageInfoDto>>) {
        t.success()
    }

}
