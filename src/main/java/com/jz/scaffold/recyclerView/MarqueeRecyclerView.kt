/*
 * A RecyclerView that scrolls itself. start() runs an RxJava interval that waits one second, then
 * calls smoothScrollBy(0, dy) on the main thread every initialTime milliseconds; stop() disposes
 * that interval. Detaching from the window stops a running task and sets mRestartOnAttach, so the
 * next attach starts it again. Every touch event is consumed, so users cannot drag the list.
 */
package com.jz.scaffold.recyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MarqueeRecyclerView(mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs) {

    private var initialTime: Long = 80

    private var dy: Int = 10

    private var mAutoTask: Disposable? = null

    private var mRestartOnAttach: Boolean = false

    fun start() {
        // Any previous interval is disposed first, so repeated start() calls never stack two
        // scroll loops.
        mAutoTask?.let {
            if(!it.isDisposed){
                mAutoTask!!.dispose()
            }
        }
        mAutoTask = Observable.interval(1000, initialTime , TimeUnit.MILLISECONDS).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe{ smoothScrollBy(0, dy) }
    }

    fun stop() {
        // Clearing the flag keeps an explicit stop() from being undone by a later attach.
        mRestartOnAttach = false
        mAutoTask?.let {
            if(!it.isDisposed){
                mAutoTask!!.dispose()
                mAutoTask = null
            }
        }
    }

    /**
     * initialTime is read only when start() builds the interval, so a new period takes effect on
     * the next start().
     */
    fun setInitialTime(time: Long){
        this.initialTime = time
    }

    fun getInitialTime(): Long{
        return this.initialTime
    }


    fun setDy(dy: Int){
        this.dy = dy
    }

    fun getDy(): Int{
        return this.dy
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mRestartOnAttach) {
            mRestartOnAttach = false
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // Only a live task triggers a restart. The flag is set after stop(), because stop() clears
        // it.
        if (mAutoTask?.isDisposed == false) {
            stop()
            mRestartOnAttach = true
        }
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        //取消触摸
        return true
    }

}
