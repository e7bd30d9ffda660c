package com.torlanex.workimpl.bean.dto.req

/** One label group of a recruitment as the publish page posts it: the chosen option [ids] of label type [typeId], or what was typed ([note]). */
class PostJobPropertyReq(val note: String?, val ids: List<Long>?, val typeId: Long?) {
    constructor(note: String?, ids: List<Long>?, typeId: Int) : this(note, ids, typeId.toLong())
}
