package com.torlanex.messageimpl.bean

import androidx.annotation.DrawableRes

/**
 * A quick reply of the chat's input bar: a common phrase (commonPhraseId, word), a tag the
 * shortcuts are grouped by, or the segment item (isSetFilterTag) holding the tagged ones in [list].
 */
open class MessageShortcutBean(
    var id: Int? = null,
    var commonPhraseId: Int? = null,
    var word: String? = null,
    @DrawableRes var icon: Int? = null,
    var tagText: String? = null,
    var isSetFilterTag: Boolean = false,
) : java.io.Serializable {
    var list: List<MessageShortcutBean>? = null
    /** The work a phrase is for (1 a worker's own, 2 a team's or company's; null or 0 any). */
    var workType: Int? = null

    companion object {
        fun createFromPo(po: MessageShortcutBean): MessageShortcutBean =
            MessageShortcutBean(po.id, po.commonPhraseId, po.word, po.icon, po.tagText, po.isSetFilterTag)
    }
}
