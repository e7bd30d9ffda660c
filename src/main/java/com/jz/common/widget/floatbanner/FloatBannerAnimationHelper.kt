/*
 * Slides a bound banner view off the right edge of the screen on request and slides it back after
 * a delay. hideFloatBannerView cancels any pending timer and animates translationX outward.
 * showFloatBannerView schedules a repeating task on a shared scheduled pool that starts after 3 s
 * and, every 250 ms, posts showViewAnim to the view's thread until a show animation finishes and
 * cancels the timer. isShow records which end state was last reached and gates both animations,
 * and each animator is built once and reused. bindView must come first for anything to run, and
 * release stops everything and drops the view.
 */
package com.jz.common.widget.floatbanner

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.jz.basic.tools.DisplayUtils
import com.jz.common.utils.JgjCommonThreadPools
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class FloatBannerAnimationHelper {

    private var showAnim: ObjectAnimator? = null
    private var hideAnim: ObjectAnimator? = null
    /**
     * Changed only by the animation end listeners; it starts true, so the view counts as visible
     * when bound.
     */
    private var isShow = true
    private var scheduledFuture: ScheduledFuture<*>? = null
    private var floatBannerView: View? = null
    private var scheduleTaskRunnable: Runnable? = null

    /**
     * 开启定时显示
     */
    private fun startTimer() {
        if (floatBannerView == null) {
            return
        }
        cancelTimer()
        try {
            if (scheduleTaskRunnable == null) {
                scheduleTaskRunnable = Runnable {
                    if (floatBannerView != null) {
                        floatBannerView!!.post { showViewAnim() }
                    }
                }
            }
            // The task repeats rather than firing once, so a tick that comes while the banner has
            // not finished hiding, or while showing is already running, is skipped and a later
            // tick tries again.
            scheduledFuture = JgjCommonThreadPools.getScheduledThreadPool().scheduleAtFixedRate(scheduleTaskRunnable, 3000, DURATION, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消定时显示
     */
    private fun cancelTimer() {
        try {
            if (scheduledFuture != null) {
                // cancel(true) stops further repeats and may interrupt a run that is in progress.
                scheduledFuture!!.cancel(true)
            }
            scheduledFuture = null
            if (scheduleTaskRunnable != null) {
                JgjCommonThreadPools.getScheduledThreadPool().remove(scheduleTaskRunnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showViewAnim() {
        if (floatBannerView == null) {
            return
        }
        // Starts only from the hidden state and never restarts a show that is already running, so
        // repeated timer ticks do no harm.
        if (!isShow && (showAnim == null || !showAnim!!.isRunning)) {
            if (showAnim == null) {
                showAnim = ObjectAnimator.ofFloat(floatBannerView, "translationX", 0f)
                showAnim!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Reaching the visible state ends the repeating timer.
                        isShow = true
                        cancelTimer()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            if (showAnim != null) {
                showAnim!!.duration = DURATION
            }
            if (showAnim != null) {
                showAnim!!.start()
            }
        }
    }

    private fun hideViewAnim() {
        // Hiding first cancels any pending show, so the banner does not start sliding back during
        // the hide.
        cancelTimer()
        if (floatBannerView == null) {
            return
        }
        if (isShow && (hideAnim == null || !hideAnim!!.isRunning)) {
            // This distance moves the view's left edge to the screen's right edge. Example: screen
            // width 1080, right 1050 and width 150 give 1080 - 1050 + 150 = 180, so the left edge
            // moves from 900 to 1080.
            val halfWidth = DisplayUtils.getScreenWidth(floatBannerView!!.context) - floatBannerView!!.right + floatBannerView!!.width
            // The target value is fixed when the animator is first built, so later hides reuse the
            // distance measured the first time.
            if (hideAnim == null) {
                hideAnim = ObjectAnimator.ofFloat(floatBannerView, "translationX", halfWidth.toFloat())
                hideAnim!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        isShow = false
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            if (hideAnim != null) {
                hideAnim!!.duration = DURATION
            }
            if (hideAnim != null) {
                hideAnim!!.start()
            }
        }
    }

    fun bindView(view: View?) {
        floatBannerView = WeakReference(view).get()
    }

    fun showFloatBannerView() {
        startTimer()
    }

    fun hideFloatBannerView() {
        hideViewAnim()
    }

    fun release() {
        // Both animations are cancelled before the timer is stopped and the runnable and view are
        // cleared.
        if (hideAnim != null) {
            hideAnim!!.cancel()
        }
        if (showAnim != null) {
            showAnim!!.cancel()
        }
        cancelTimer()
        scheduleTaskRunnable = null
        floatBannerView = null
    }

    companion object {
        private const val DURATION: Long = 250
    }
}
