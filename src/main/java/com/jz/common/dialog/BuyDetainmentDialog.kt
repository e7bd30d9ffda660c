/*
 * Non-cancelable centered dialog that logs show and click events against a page name and offers to
 * open the lottery H5 page. show(page) stores the page and logs the popup before showing; onCreate
 * then sets up the window, inflates the binding and wires the clicks. The confirm button and the
 * image both log the confirm button's text, navigate to the lottery page and dismiss, while cancel
 * only logs and dismisses.
 */
package com.jz.common.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.bytedance.applog.tracker.Tracker
import com.jz.common.databinding.CommonDialogDetainmentLayoutBinding
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil

class BuyDetainmentDialog(mContext: Context) : Dialog(mContext) {
    private lateinit var binding: CommonDialogDetainmentLayoutBinding
    private var animatorSet: AnimatorSet? = null

    /**
     * Stays empty unless show receives a non-null page, and click events then carry the empty
     * page.
     */
    private var page = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initParams must run before setContentView, because requestFeature is rejected once
        // content has been set.
        initParams()
        binding = CommonDialogDetainmentLayoutBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        initView()
    }

    fun show(page: String?) {
        page?.let {
            this.page = it
            AppMarKEventUtil.initialize()
                .showDetainmentPopup(it)
        }
        // A null page skips the popup event, but the dialog still shows.
        super.show()
    }

    private fun initView() {
        binding.tvCancel.setOnClickListener {
            Tracker.onClick(it)
            AppMarKEventUtil.initialize().clickButton(page, binding.tvCancel.text.toString(), 0, "main")
            dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            Tracker.onClick(it)
            AppMarKEventUtil.initialize().clickButton(page, binding.tvConfirm.text.toString(), 0, "main")
            CommonH5NavigationUtil.jumpToActivityLotteryPage()
            dismiss()
        }
        binding.ivDetainment.setOnClickListener {
            Tracker.onClick(it)
            AppMarKEventUtil.initialize().clickButton(page, binding.tvConfirm.text.toString(), 0, "main")
            CommonH5NavigationUtil.jumpToActivityLotteryPage()
            dismiss()
        }
        // Assigning flags replaces every existing paint flag with underline alone, which is why
        // antialiasing is turned back on in the next line.
        binding.tvCancel.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        binding.tvCancel.paint.isAntiAlias = true      //抗锯齿
    }

    private fun initParams() {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.also {
            window?.attributes = it
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.CENTER
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The back key and outside touches cannot dismiss the dialog; only the three click
        // handlers close it.
        setCancelable(false)
    }

    /**
     * Pulses ivDetainment between full size and 80% on both axes, with each leg lasting 500 ms and
     * reversing forever; the set plays the X and Y animators together and is kept in animatorSet.
     */
    private fun initAnimator() {
        var objectAnimatorX = ObjectAnimator.ofFloat(
            binding.ivDetainment,
            "scaleX",
            1f,
            0.8f
        ); // 执行放大缩小的动画
        objectAnimatorX.duration = 500; // 动画持续时间
        objectAnimatorX.repeatCount = ObjectAnimator.INFINITE; // 重复次数（无限循环）
        objectAnimatorX.repeatMode = ObjectAnimator.REVERSE; // 设置重复模式为反向
        // 启动动画
        objectAnimatorX.start();

        var objectAnimatorY = ObjectAnimator.ofFloat(
            binding.ivDetainment,
            "scaleY",
            1f,
            0.8f
        ); // 执行放大缩小的动画
        objectAnimatorY.duration = 500; // 动画持续时间
        objectAnimatorY.repeatCount = ObjectAnimator.INFINITE; // 重复次数（无限循环）
        objectAnimatorY.repeatMode = ObjectAnimator.REVERSE; // 设置重复模式为反向
        objectAnimatorY.start();

        animatorSet = AnimatorSet()

        animatorSet?.play(objectAnimatorX)?.with(objectAnimatorY)
        // 启动动画
        animatorSet?.start();
    }
}
