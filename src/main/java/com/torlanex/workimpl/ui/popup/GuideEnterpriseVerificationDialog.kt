/*
 * Non-cancelable dialog that invites the user to complete enterprise verification. onCreate sets
 * the content and the button listeners. Each call to show starts the enterprise-verification
 * cooldown through GuideDialogCooldownController and logs a modal-show event. Close logs seat 36
 * and dismisses. The positive button logs seat 35, opens the business equity H5 page, then
 * dismisses.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogGuideEnterpriseVerificationBinding

/**
 * 企业认证引导弹框
 */
class GuideEnterpriseVerificationDialog(context: Context) :
    AppCompatDialog(context, R.style.ScaffoldDialogCenter) {

    private val mViewBinding by lazy { WorkDialogGuideEnterpriseVerificationBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key and outside taps are ignored, so the two buttons are the only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(mViewBinding.root)
        initializeUi()
        setViewListener()
    }

    override fun show() {
        super.show()
        GuideDialogCooldownController.startEnterpriseVerificationCooldown()
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "企业认证后更快招到人")
    }

    private fun initializeUi() {
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(),
                "关闭_企业认证", 36, "popup"
            )
            dismiss()
        }
        mViewBinding.btPositive.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(),
                "去看看_企业认证", 35, "popup"
            )
            CommonH5NavigationUtil.jumpToBusinessEquityPage()
            dismiss()
        }
    }

    /**
     * The builder only wraps the constructor and has nothing to configure.
     */
    class Builder(val context: Context) {

        fun build() = GuideEnterpriseVerificationDialog(context)
    }
}
