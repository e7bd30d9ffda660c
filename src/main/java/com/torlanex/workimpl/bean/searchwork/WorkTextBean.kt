package com.torlanex.workimpl.bean.searchwork

import java.io.Serializable

/** A search history word of the search page (kept between visits). */
data class WorkTextBean(var search_name: String = "") : Serializable {
    /** When the word was searched (the history is newest first). */
    var create_time: Long = System.currentTimeMillis()
}
