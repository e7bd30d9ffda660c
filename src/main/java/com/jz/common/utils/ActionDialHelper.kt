/*
 * After a dial attempt, waits two seconds on the main thread, then shows a CopyPhoneDialog for the
 * stored number and sends a dial_failed log event. startListenDialStatus stores the number and
 * context and schedules the shared runnable, and stopListenDialStatus cancels it and drops the
 * context.
 */
package com.jz.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jz.basic.log.LogProxy
import com.jz.common.dialog.CopyPhoneDialog
import java.lang.ref.WeakReference

object ActionDialHelper {
    private var mPhoneNumber: String? = null
    /**
     * Held weakly so a pending run does not keep a closed Activity alive; if it has been
     * collected, the dialog is skipped but the log is still sent.
     */
    private var mWeakReference: WeakReference<Context>? = null
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The dialog step has its own try so that a failure there still lets sendLog run.
     */
    private val mRunnable = Runnable {
        try {
            val context = if (null != mWeakReference) {
                mWeakReference!!.get()
            } else {
                null
            }
            if (null != context) {
                val dialog = CopyPhoneDialog(context)
                dialog.bindPhoneNumber(mPhoneNumber)
                dialog.show()
            }
        } catch (e: Exception) {
            LogProxy.instance().i("ActionDialHelper", "show dialog failed: $e")
        }
        try {
            sendLog(mPhoneNumber)
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun startListenDialStatus(context: Context, phoneNumber: String?) {
        LogProxy.instance().i("ActionDialHelper", "startListenDialStatus")
        mPhoneNumber = phoneNumber
        mWeakReference = WeakReference(context)
        // Each call queues one more run of the same runnable and overwrites the stored number and
        // context, so every queued run uses the latest values.
        mHandler.postDelayed(mRunnable, 2000)
    }

    @JvmStatic
    fun stopListenDialStatus() {
        LogProxy.instance().i("ActionDialHelper", "stopListenDialStatus")
        try {
            // Removes every pending run of mRunnable, so neither the dialog nor the log event
            // happens if this is called within the two seconds.
            mHandler.removeCallbacks(mRunnable)
            mWeakReference?.clear()
            mWeakReference = null
        } catch (e: Exception) {
        }
    }

    private fun sendLog(phoneNumber: String?) {
        // 埋点 事件:用户拨打电话失败
        if (LogProducerUtil.getInstance().client == null) return
        LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.INFO).putContent("event", "dial_failed").putContent("call_phone",phoneNumber).sendLog()
    }
}
