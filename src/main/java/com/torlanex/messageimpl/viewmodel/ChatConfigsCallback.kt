/*
 * package com.torlanex.messageimpl.viewmodel
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.MessageTypeConfigBean
import com.torlanex.messageimpl.bean.dto.JgjMessageConfigsDto
import com.torlanex.messageimpl.po.JgjMessageShortcutPo
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.uitls.MessageTypeRecallUtils
import com.torlanex.messageimpl.uitls.MessageWeakenConfigUtil
import com.jz.scaffold.keel.bean.RespRoot

internal class ChatConfigsCallback(
    private val sendResultData: Boolean,
    private val viewModel: ConversationViewModel,
) : (RespRoot<JgjMessageConfigsDto>) -> Unit {
    override fun invoke(respRoot: RespRoot<JgjMessageConfigsDto>) {
        if (respRoot.success()) {
            //常用语配置
            respRoot.data.commonWord?.map { JgjMessageShortcutPo.createFromDto(it) }
                .let {
                    // let runs even when commonWord is null, so flushAll then receives null rather
                    // than being skipped.
                    DBMessageShortcutRepository.getInstance().flushAll(it)
                }

            //消息类型不同展示配置
            respRoot.data.msgTypes?.map { MessageTypeConfigBean.createFromDto(it) }.let {
                // Both utilities are given the same list, so the recall rules and the list-show
                // rules always come from one response.
                MessageTypeRecallUtils.initConfigs(it)
                MessageTypeListShowUtils.initConfigs(it)
            }

            //业务配置
            val value =  respRoot.data?.systemConfigs?.find{ it.key == "Weaken_message_prompts" }?.value
            MessageWeakenConfigUtil.updateWeakenDay(value)
            // postValue lets this run off the main thread; when the config is absent, 0 is posted.
            if (sendResultData) viewModel._mWeakenDayLiveData.postValue(value ?: 0)

        }
    }
}
