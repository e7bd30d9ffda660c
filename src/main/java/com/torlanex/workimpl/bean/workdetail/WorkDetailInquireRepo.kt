package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** A ready-made question a worker may send about a recruitment (快捷问答); clicked 1 once sent. */
class WorkDetailInquireRepo : Serializable {
    var id: Long? = null
    var showItemName: String? = null
    var clicked: Int? = null
}
