/*
 * Shows a two-button confirmation that invites the user to turn on a daily work-record reminder.
 * The left button, the right button and the close button each store 1 under the per-user key
 * key_is_show_record_work_alert_dialog. The right button also routes to the reminder settings
 * screen, passing the saved switch info when it exists.
 */
package com.torlanex.jlongg.account.dialog

import android.app.Activity
import android.text.TextUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.hcs.uclient.utils.SPUtils
import com.torlanex.jlongg.account.recordWorkAlert.SwitchInfoBean
import com.torlanex.jlongg.main.dialog.DialogLeftRightBtnConfirm

class DialogRecordWorkAlert {

    companion object {
        @JvmStatic
        fun showDialog(activity: Activity) {
            DialogLeftRightBtnConfirm(activity, object : DialogLeftRightBtnConfirm.LeftRightBtnListener {
                override fun clickLeftBtnCallBack() {
                    SPUtils.put(SPUtils.getKeyWithUid("key_is_show_record_work_alert_dialog"), 1)
                }

                override fun clickRightBtnCallBack() {
                    SPUtils.put(SPUtils.getKeyWithUid("key_is_show_record_work_alert_dialog"), 1)
                    // The empty-string default covers a missing key, and in that case the screen
                    // opens without a bean.
                    var jsonStr = SPUtils.get(SPUtils.getKeyWithUid("key_record_work_alert_switch_info"), "") as String
                    if (!TextUtils.isEmpty(jsonStr)) {
                        var bean = Gson().fromJson(jsonStr, SwitchInfoBean::class.java)
                        // With stored settings, the parsed SwitchInfoBean goes along as BEAN, and
                        // the screen is opened from activity with request code 5.
                        ARouter.getInstance().build("/account/manage/recordworkalert").withSerializable("BEAN", bean).navigation(activity, 5)
                    } else {
                        ARouter.getInstance().build("/account/manage/recordworkalert").navigation()
                    }
                }
            }).apply {
                setCloseBtnListener {
                    SPUtils.put(SPUtils.getKeyWithUid("key_is_show_record_work_alert_dialog"), 1)
                }
                setTitle("温馨提示")
                setContentText("为了方便按时记工，可在\"记工管理\"\n中开启每日提醒~")
                setLeftBtnText("取消")
                setRightBtnText("去开启")
            }.show()
        }
    }

}
