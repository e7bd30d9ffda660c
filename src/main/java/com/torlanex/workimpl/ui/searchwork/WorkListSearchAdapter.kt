package com.torlanex.workimpl.ui.searchwork

import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/**
 * The search page's recruitment rows (the work list's rows): the sort the results came in and the
 * text they were searched with are kept for the rows' reports.
 */
class WorkListSearchAdapter(activity: FragmentActivity) : BaseWorkListAdapter(activity) {

    /** The text of the search the rows answer. */
    var searchText: String = ""
        private set

    fun updateSearch(text: String) {
        searchText = text
    }
}
