package com.jz.common.utils

import android.os.CountDownTimer

/**
 * A count-down of [millisInFuture] ticking every [countDownInterval] that can be paused: [pause]
 * keeps what is left, [start] goes on from there (from the beginning the first time and after it
 * finished).
 */
abstract class CountDownTimerCanPause(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var timer: CountDownTimer? = null
    private var remaining = millisInFuture
    private var running = false

    abstract fun onTick(millisUntilFinished: Long)
    abstract fun onFinish()

    @Synchronized
    fun start(): CountDownTimerCanPause {
        if (running) return this
        if (remaining <= 0) remaining = millisInFuture
        running = true
        timer = object : CountDownTimer(remaining, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                remaining = millisUntilFinished
                this@CountDownTimerCanPause.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                remaining = 0
                running = false
                this@CountDownTimerCanPause.onFinish()
            }
        }.start()
        return this
    }

    @Synchronized
    fun pause() {
        timer?.cancel()
        timer = null
        running = false
    }

    @Synchronized
    fun cancel() {
        pause()
        remaining = millisInFuture
    }

    fun isRunning(): Boolean = running
}
