/*
 * Filters the group-list response in place, dropping every group whose isBlack() returns 1, so
 * later readers of the same RespRoot see only the rest.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.jz.scaffold.keel.bean.RespRoot

internal object ChatListCallback : (RespRoot<MutableList<JgjGroupInfoDto>>) -> Unit {
    override fun invoke(respRoot: RespRoot<MutableList<JgjGroupInfoDto>>) {
        // Groups with no groupOtherInfo are kept, because null != 1.
        respRoot.data = respRoot.data?.filter{
            it.groupOtherInfo?.isBlack() != 1
        } as MutableList?
    }
}
