package com.torlanex.messageimpl.uitls

import android.view.View
import com.airbnb.lottie.LottieAnimationView

/**
 * The chat page's safety tip: the tip opens beside its icon (the icon's animation plays), then
 * folds back to the icon alone.
 */
class MsgSafetyTipsViewAnimationHelper {

    private var tipsView: View? = null
    private var lottieView: LottieAnimationView? = null

    fun init(parent: View, tipsView: View, iconView: View, lottieView: LottieAnimationView) {
        this.tipsView = tipsView
        this.lottieView = lottieView
        tipsView.visibility = View.GONE
        iconView.visibility = View.VISIBLE
    }

    fun autoExpandView() {
        tipsView?.visibility = View.VISIBLE
        lottieView?.playAnimation()
    }

    fun autoCollapseView() {
        tipsView?.visibility = View.GONE
        lottieView?.cancelAnimation()
    }

    fun cancelAnimation() {
        lottieView?.cancelAnimation()
    }
}
