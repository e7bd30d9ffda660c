/*
 * After a successful payment, asks the activity's view model for job status using mPid and the
 * pair's StickyResult; failure does nothing.
 */
package com.torlanex.workimpl.ui.sticky

import com.torlanex.workimpl.bean.sticky.StickyResult
import com.jz.common.dialog.buydialog.OnPayCallback

class StickyWorkPayCallback(
    private val activity: StickyWorkActivity,
    private val result: Pair<String, StickyResult>
) : OnPayCallback {
    override fun onPayResultSuccess() {
        activity.mViewModel.getJobStatus(activity.mPid, result.second)
    }

    override fun onPayFailed() {
    }
}
