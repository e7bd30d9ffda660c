package com.torlanex.workimpl.bean.worklist

import java.io.Serializable

/** A guide row the backend asks to insert into a work list at [position] (1-based). */
class DaltaToGuideWorkInfoDto : Serializable {
    var id: Long? = null
    var position: Int? = null
    var title: String? = null
    var link_url: String? = null
}
