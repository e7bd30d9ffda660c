/*
 * Applies a group-info response for one group. It finds the entry whose groupId matches and
 * converts it through JgjGroupInfoPo into a GroupInfoBean. If the resulting id is positive, it
 * updates the service-group attribute and posts the bean to both LiveData streams. Failed, empty
 * or non-matching responses, null or non-positive ids, and exceptions during conversion leave the
 * view model unchanged.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.jz.scaffold.keel.bean.RespRoot

internal class GetGroupInfoHandler
constructor(
    private val groupId: Long,
    private val viewModel: MessageViewModel
) :
    (RespRoot<MutableList<JgjGroupInfoDto>>) -> Unit {
    override fun invoke(rp: RespRoot<MutableList<JgjGroupInfoDto>>) {
        if (!rp.success()) {
            return
        }
        val data = rp.data ?: return
        if (data.isEmpty()) {
            return
        }
        try {
            val index = data.indexOfFirst {
                it.groupInfo?.groupId == groupId
            }
            if (index == -1) {
                return
            }
            val newGroup = GroupInfoBean.createFromPo(JgjGroupInfoPo.createFromDto(data[index]))
            if ((newGroup.groupId ?: 0L) > 0L) {
                viewModel.updateServiceGroupAttribute(newGroup)
                viewModel._groupInfoBean.postValue(newGroup)
                viewModel._conversationInfoLive.postValue(newGroup)
                return
            }
        }
        catch (exception:Exception){
            return
        }
        return
    }
}
