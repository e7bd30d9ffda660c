/*
 * Counts down 60 seconds in 500 ms ticks, publishing whole seconds left to the view model's
 * cooldown flow and 0 when done.
 */
package com.torlanex.workimpl.viewmodel

import android.os.CountDownTimer

class VerifyCodeCoolDownTimer(
    private val viewmodel: PostJobViewmodel
) : CountDownTimer(60_000L, 500L) {

    override fun onTick(millisUntilFinished: Long) {
        viewmodel._obtainVerifyCodeCoolDownFlow.value = (millisUntilFinished / 1000).toInt()
    }

    override fun onFinish() {
        viewmodel._obtainVerifyCodeCoolDownFlow.value = 0
    }
}
