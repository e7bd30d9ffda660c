package com.torlanex.workimpl.ui.workdetail

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/**
 * The recruitments recommended under another's recruitment on the detail page (a tap opens their
 * detail). [isEnterprise]: the detail shown is a company's recruitment (pub_type other than "0").
 */
class WorkDetailListAdapter(activity: FragmentActivity, val isEnterprise: Boolean) : BaseWorkListAdapter(activity) {

    /** Reports the rows' exposure from now on (the list scrolled into sight). */
    fun setEnableMark() {
        setEnableMark(true)
        notifyDataSetChanged()
    }

    /** The list's title above the rows (added once). */
    fun setHeaderView(view: View) {
        if (view.parent == null) addHeaderView(view)
    }
}
