/*
 * Non-cancelable dialog that invites the user to complete real-name verification, with an optional
 * tip line. The Builder copies the tip into the dialog at build time, and onCreate, which Android
 * runs on the first show, binds it. Each show runs
 * WorkerForceAuthCheckUtil.checkAuthDialogShowType, starts the real-name cooldown and logs a
 * modal-show event. The positive button opens the real-name auth H5 page before dismissing.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.R
import com.jz.workimpl.databinding.WorkDialogGuideRealNameVerificationBinding

/**
 * 实名认证引导弹框
 */
class GuideRealNameVerificationDialog(context: Context) :
    AppCompatDialog(context, R.style.ScaffoldDialogCenter) {

    private val mViewBinding by lazy { WorkDialogGuideRealNameVerificationBinding.inflate(layoutInflater) }

    /**
     * Set only by Builder.build; null hides the tip view entirely.
     */
    private var mTipsText: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(mViewBinding.root)
        initializeUi()
        setViewListener()
    }

    override fun show() {
        super.show()
        WorkerForceAuthCheckUtil.checkAuthDialogShowType()
        GuideDialogCooldownController.startRealNameVerificationCooldown()
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "实名认证后更快招工到人")
    }

    private fun initializeUi() {
        mViewBinding.tvTips.text = mTipsText
        // Non-null but empty text still makes the view visible, because only null is checked.
        mViewBinding.tvTips.visibility = if (mTipsText == null) View.GONE else View.VISIBLE
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(),
                "关闭_实名认证", 34, "popup"
            )
            dismiss()
        }
        mViewBinding.btPositive.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(),
                "去看看_实名认证", 34, "popup"
            )
            CommonH5NavigationUtil.jumpToRealNameAuthPage()
            dismiss()
        }
    }

    class Builder(val context: Context) {

        private var tipsText: CharSequence? = null

        fun setTips(text: CharSequence) = apply {
            this.tipsText = text
        }

        /**
         * The tip stays null unless setTips was called, and in that case the dialog hides the tip
         * view.
         */
        fun build(): GuideRealNameVerificationDialog {
            val dialog = GuideRealNameVerificationDialog(context)
            dialog.mTipsText = tipsText
            return dialog
        }
    }
}
