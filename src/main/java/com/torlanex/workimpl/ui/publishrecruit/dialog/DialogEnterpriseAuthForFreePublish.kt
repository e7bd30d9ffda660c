/*
 * Shows a non-cancelable centered dialog that tells enterprise-verified recruiters how many jobs
 * they can publish free and for how many days. showDialog stores the two counts and an optional
 * confirm callback in fields, shows the dialog under an activity-based tag and returns whether it
 * was shown. initView builds the sentence from the counts. initEvent wires the close icon, which
 * only dismisses, and the right button, which runs the callback and then dismisses.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.workimpl.databinding.WorkDialogEnterpriseRecruitEnterpriseAuthTipBinding

/**
 * 提示企业认证招聘者可在一定天数内免费发布岗位的弹框
 */
class DialogEnterpriseAuthForFreePublish : BaseFragmentDialogKt<WorkDialogEnterpriseRecruitEnterpriseAuthTipBinding>() {

    private var freeDays: Int = 0
    private var confFreeNum: Int = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCenterShow(savedInstanceState)
        isCancelable = false
    }

    override fun setCenterShow(savedInstanceState: Bundle?) {
        setCenterShow(savedInstanceState, 0.8f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // With freeDays 7 and confFreeNum 3 the text reads 提供7天免费发布3条岗位信息.
        binding.tvContent.text = "系统对企业认证招聘者，提供${freeDays}天免费发布${confFreeNum}条岗位信息的特权，牛人会快速主动来沟通。"
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.ivClose.setOnClickListener {
            // Unlike the right button, closing runs no callback.
            dismiss()
        }
        binding.tvRight.setOnClickListener {
            onClickConfirmListener?.invoke()
            dismiss()
        }
    }


    companion object {
        /**
         * @param confFreeNum  免费发布条数
         * @param freeDays   免费天数
         */
        fun showDialog(
            activity: FragmentActivity?,
            confFreeNum: Int,
            freeDays: Int,
            onClickConfirmListener: (() -> Unit)? = null
        ): Boolean {
            activity ?: return false
            // A zero in either count shows nothing and returns false, so callers can use the
            // result to know whether the prompt appeared.
            if (confFreeNum == 0 || freeDays == 0) return false
            DialogEnterpriseAuthForFreePublish().apply {
                this.confFreeNum = confFreeNum
                this.freeDays = freeDays
                this.onClickConfirmListener = onClickConfirmListener
            }.show(activity.supportFragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
            return true

        }
    }

    private var onClickConfirmListener: (() -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogEnterpriseRecruitEnterpriseAuthTipBinding {
        return WorkDialogEnterpriseRecruitEnterpriseAuthTipBinding.inflate(inflater, container, false)
    }
}
