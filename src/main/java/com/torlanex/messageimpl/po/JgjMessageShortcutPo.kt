package com.torlanex.messageimpl.po

import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.bean.dto.JgjMessageConfigsDto

/** A common phrase as the app keeps it (table jgj_message_shortcut), for the role it belongs to. */
class JgjMessageShortcutPo : MessageShortcutBean() {
    var role: Int? = null

    companion object {
        fun createFromDto(dto: JgjMessageConfigsDto.CommonWord): JgjMessageShortcutPo = JgjMessageShortcutPo().apply {
            commonPhraseId = dto.commonPhraseId?.toInt()
            word = dto.word
            tagText = dto.tagText
        }
    }
}
