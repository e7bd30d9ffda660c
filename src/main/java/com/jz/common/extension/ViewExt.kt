package com.jz.common.extension

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * The click is tracked before the login check, so clicks from logged-out users are tracked too.
 * When not logged in, `listener` never runs. The login screen opens instead, and nothing happens
 * if no LoginNavigationService is registered.
 */
fun View.setAuthClickListener(listener: (View) -> Unit) {
    setOnClickListener {
        Tracker.onClick(it)
        if (UserManager.isLogin().not()) {
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
        } else {
            listener.invoke(it)
        }
    }
}



/**
 * 为一个 View 添加缩放动画（形状变化）
 * 缩放效果：从1.0 放大到 1.05 再缩小到 1.0
 */
fun View.addBuyVipBtnScaleAnimation() {
    // 创建缩放动画
    val scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.05f, 1.0f)
    // 1600 / 3 is integer division, giving 533 ms per cycle of 1.0 → 1.05 → 1.0. RESTART is smooth
    // here because each cycle ends at the same scale it starts from.
    scaleAnimator.duration = 1600 / 3  // 动画持续时间
    scaleAnimator.repeatCount = ObjectAnimator.INFINITE  // 重复次数为无限
    scaleAnimator.repeatMode = ObjectAnimator.RESTART  // 重复模式为顺序

    // 设置动画更新监听器
    scaleAnimator.addUpdateListener { animation ->
        val scale = animation.animatedValue as Float
        scaleX = scale  // 设置 X 轴缩放
        scaleY = scale  // 设置 Y 轴缩放
    }

    // 启动动画
    scaleAnimator.start()
    stopWhileDetached(scaleAnimator)
}
/**
 * Same as addBuyVipBtnScaleAnimation, but each cycle takes 2000 ms and peaks at 1.08. Neither
 * function returns the animator, and it repeats while the view is attached.
 */
fun View.addBuyVipBtnScaleAnimationTwo() {
    // 创建缩放动画
    val scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.08f, 1.0f)
    scaleAnimator.duration = 2000  // 动画持续时间
    scaleAnimator.repeatCount = ObjectAnimator.INFINITE  // 重复次数为无限
    scaleAnimator.repeatMode = ObjectAnimator.RESTART  // 重复模式为顺序

    // 设置动画更新监听器
    scaleAnimator.addUpdateListener { animation ->
        val scale = animation.animatedValue as Float
        scaleX = scale  // 设置 X 轴缩放
        scaleY = scale  // 设置 Y 轴缩放
    }

    // 启动动画
    scaleAnimator.start()
    stopWhileDetached(scaleAnimator)
}

/** Cancels [animator] when this view leaves its window and starts it again when the view is back. */
private fun View.stopWhileDetached(animator: Animator) = addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) { if (!animator.isStarted) animator.start() }
    override fun onViewDetachedFromWindow(v: View) = animator.cancel()
})
