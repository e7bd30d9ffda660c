package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** A ready-made question a worker may send about a recruitment (快捷问答); clicked 1 once sent. */
class WorkDetailInquireRepo : Serializable {
    var id: Long? = null
    var showItemName: String? = null
    var clicked: Int? = null

    /** The question's text as a page builds one (the layout preview). */
    var itemName: String? = null

    /** What goes into the chat when the question is picked. */
    var chatText: String? = null

    constructor()

    constructor(itemName: String?) {
        this.itemName = itemName
    }

    /** The text the question is listed with. */
    fun showItemName(): String = showItemName ?: itemName ?: ""
}
