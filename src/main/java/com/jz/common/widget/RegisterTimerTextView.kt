package com.jz.common.widget

import android.content.res.Resources
import android.os.CountDownTimer
import android.widget.TextView

/**
 * The resend countdown of a "get code" button: while it runs the button shows the seconds left and
 * takes no taps; at the end it shows [finishText] again and can be tapped.
 */
class RegisterTimerTextView(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView?,
    private val resources: Resources?,
    private val finishText: String?
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        textView?.isClickable = false
        textView?.text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
    }

    override fun onFinish() {
        textView?.text = finishText
        textView?.isClickable = true
    }
}
