/*
 * Handles an H5 request to dial a phone number. The JSON payload is parsed into AppCallBean. A
 * local broadcast then carries the last contact time, and the page's uid is posted on the data bus
 * before any dialing happens. If the payload asks for a modal and no tip has been recorded yet, a
 * warning dialog is shown once and dialing waits for its bottom button. Otherwise the number is
 * dialed at once.
 */
package com.jz.common.webview.nativefunc

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.webview.IH5BridgeConnection
import com.jz.common.webview.dialog.CallPhoneWarnDialog
import com.jz.common.webview.nativefunc.bean.AppCallBean
import com.jz.jsbridge.interf.IJsFuncCallback

/**
 * 拨打电话
 */
class AppCallJsBridge :AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        LogProxy.instance().i(TAG, "AppCallJsBridge: $data")
        // Nothing runs without a payload and a host activity, because the broadcast, the dialog
        // and the dialer all use the activity.
        if (data.isNullOrEmpty() || activity == null) {
            return
        }

        val appCallBean = JsonProxy.instance().fromJson(data, AppCallBean::class.java)

        // 通知最近联系时间
        sendBroadcast(appCallBean.lastContactTime)
        // 发送uid事件
        sendUidEvent()

        // The tip record is saved as true right after the dialog is shown, so every later call
        // dials directly even when showModal is true.
        if(appCallBean.showModal && SetupConfigManager.getCallPhoneTipsRecord().not()) {
            showDialog(appCallBean)
            AppMarKEventUtil.initialize()
                .showModal(MarkCompatUtil.getMarKatPage(),"温馨提示")
            SetupConfigManager.saveCallPhoneTipsRecord(true)
        } else {
            CallPhoneUtils.callPhone(activity!!, appCallBean.phoneNum)
        }
    }


    private fun sendBroadcast(lastContactTime: String?) {
        if(activity == null) {
            return
        }
        //发送广播
        val intent = Intent(JOB_CARD_CALL_PHONE)
        intent.putExtra(LAST_CONTACT_TIME_TEXT, lastContactTime)
        LocalBroadcastManager.getInstance(activity!!)
            .sendBroadcast(intent)
    }

    private fun sendUidEvent() {
        // 发送数据
        val connection = activity as IH5BridgeConnection?
        val uid = connection?.getH5ParamsBean()?.uid ?: ""
        if (uid.isNotEmpty()) {
            JgjDataBus.instance().with<String>(EVENT_BRIDGE_APP_CALL).setData(uid)
        }
    }

    private fun showDialog(appCallBean: AppCallBean) {
        val callPhoneWarnDialog = CallPhoneWarnDialog.Builder {
            CallPhoneWarnDialog(activity!!)
        } .setOnDialogViewClickListener { popup, itemView ->
            val itemId = itemView.id
            // Only the bottom button dials; a click on any other view just dismisses the popup.
            if (popup is CallPhoneWarnDialog && itemId == popup.commonDialogCallPhoneWarnBinding.btBottom.id) {
                CallPhoneUtils.callPhone(activity!!, appCallBean.phoneNum)
            }
            popup.dismissPopup()
        }.build() as CallPhoneWarnDialog
        callPhoneWarnDialog.show()
    }

    companion object {
        private const val JOB_CARD_CALL_PHONE = "job_card_call_phone"
        private const val LAST_CONTACT_TIME_TEXT = "last_contact_time_text"
        /**
         * This constant is public so that other code can subscribe to the uid posted by
         * sendUidEvent.
         */
        const val EVENT_BRIDGE_APP_CALL = "event_bridge_app_call"
    }
}
