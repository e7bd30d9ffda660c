package com.torlanex.workimpl.ui.findwork.fragment

import androidx.fragment.app.FragmentActivity
import com.jz.common.utils.CommonLocationInfo
import com.jz.scaffold.refresh.layout.JgjRefreshLayout
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.findwork.dialog.MainNoticeCallDialog

/** The nearby list's empty view located the phone: the list page loads again. */
class NearbyGpsLocationSuccessListener(private val fragment: PartTimeJobChildFragment) : (CommonLocationInfo) -> Unit {
    override fun invoke(location: CommonLocationInfo) {
        fragment.view?.findViewById<JgjRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
    }
}

/** A guide card of the list was tapped: the notice for its kind ([type]) shows. */
class DaltaToGuideClickListener(private val activity: FragmentActivity?) : (Int) -> Unit {
    override fun invoke(type: Int) {
        MainNoticeCallDialog.getInstance(type).show(activity)
    }
}
