/*
 * Opens the report member chooser route with the page's raw data. When that page finishes with
 * RESULT_OK, its chosenReportMember extra string is sent back to the page. A host that is not a
 * FragmentActivity, or a chooser that ends with any other result, produces no callback.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.jsbridge.interf.IJsFuncCallback

/**
 * 举报选人
 */
class ReportInteractionJsBridge : AbstractJsBridge() {

    companion object {
        const val CHOSEN_REPORT_MEMBER = "chosenReportMember"
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        activity?.let {
            if (it is FragmentActivity) {
                val postcard = ARouter.getInstance().build("/message/ReportMemberChoose").withString("data", data)
                postcard.navigation(it) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        val memberStr = result.data?.getStringExtra(CHOSEN_REPORT_MEMBER)
                        jsFuncCallback?.onCallback(memberStr)
                    }
                }
            }
        }
    }
}
