/*
 * Lets an H5 page start the phone-number change flow through the web-view service; on success the
 * web view reloads and a local broadcast with action "MODIFT_PERSON_INFO" is sent.
 */
package com.jz.common.webview.nativefunc

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.common.compat.service.IWebViewService
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * 修改手机号
 */
class EditTelphJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        // The update flow needs a FragmentActivity, so other hosts and a null activity return
        // without doing anything.
        if (activity !is FragmentActivity) {
            return
        }
        ServiceHelper.getServiceProvider(IWebViewService::class.java)?.let {
            it.updatePhoneNumber(activity as FragmentActivity) { updateOK ->
                if (updateOK){
                    bridgeHelper?.webView?.reload()
                    LocalBroadcastManager.getInstance(activity!!)
                        .sendBroadcast(Intent("MODIFT_PERSON_INFO"))
                }
            }
        }
    }

    companion object {
        //手机号更改成功
        private const val UPDATE_TEL_SUCCESS = 104
    }
}
