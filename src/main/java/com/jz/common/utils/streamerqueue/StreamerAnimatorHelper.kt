package com.jz.common.utils.streamerqueue

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * The tip banner's change of tips: the shown tip slides in from above the banner's [height], the
 * closed one slides out upwards and is hidden; every other tip of [views] is hidden.
 */
class StreamerAnimatorHelper(private val height: Int, private val views: List<View>) {
    private var animator: ObjectAnimator? = null

    fun showBannerAnimator(view: View?) {
        view ?: return
        cancelAnimator()
        views.forEach { if (it !== view) it.visibility = View.GONE }
        view.visibility = View.VISIBLE
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -height.toFloat(), 0f).apply {
            duration = DURATION
            start()
        }
    }

    fun closeBannerAnimator(view: View?) {
        view ?: return
        cancelAnimator()
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -height.toFloat()).apply {
            duration = DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                    view.translationY = 0f
                }
            })
            start()
        }
    }

    fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    private companion object {
        const val DURATION = 300L
    }
}
