/*
 * Shows a non-cancelable centered dialog that explains two ways to publish a job: use an
 * enterprise VIP, or spend beans on a single job. It also links to the enterprise rights. The
 * companion showDialog builds the instance and stores the text bean and four optional callbacks in
 * plain fields. It then shows the dialog under a tag built from the activity's class name and hash
 * code. On view creation the dialog dismisses itself if the bean is missing; otherwise it centers
 * itself and blocks cancelling. initView fills four texts from the bean, and initEvent wires four
 * clickable views that each run their callback before dismissing.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.workimpl.databinding.WorkDialogConsumeBeanAndEnterpriseAuthTipBinding

/**
 * 发布岗位提示弹框：1、使用企业VIP发布岗位，2、消耗开工豆发布单个岗位，3、查看企业权益
 */
class DialogConsumeBeanAndEnterpriseAuthTip : BaseFragmentDialogKt<WorkDialogConsumeBeanAndEnterpriseAuthTipBinding>() {

    /**
     * Read only by initView to fill in the counts; if it is null, onViewCreated dismisses at once.
     */
    private var guideTextBean: EnterpriseRecruitGuideTextBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bean and callbacks only live in fields set by showDialog; without them there is nothing to show.
        if (guideTextBean == null) {
            dismiss()
            return
        }
        setCenterShow(savedInstanceState)
        // Back press and outside touches no longer close the dialog, so the four clickable views
        // wired in initEvent are what dismiss it.
        isCancelable = false
    }

    override fun setCenterShow(savedInstanceState: Bundle?) {
        setCenterShow(savedInstanceState, 0.8f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Each field is interpolated as is, so min 1 and max 5 render 使用企业VIP可发布1-5个岗位, and a null
        // value would print as the text null.
        binding.tvUseVipTitle.text = "使用企业VIP可发布${guideTextBean?.vipCanPubJobNumMin}-${guideTextBean?.vipCanPubJobNumMax}个岗位"
        binding.tvUseVipTips.text = "每个岗位每天可免费聊${guideTextBean?.vipCanContactWorkerNum}个求职者，有效期30-90天，效果最佳"

        binding.tvUseBeanTitle.text = "发布单个岗位需要消耗${guideTextBean?.singleJobExpendBeanNum}个开工豆"
        binding.tvUseBeanTips.text = "每天可免费聊${guideTextBean?.singleJobContactWorkerNum}个求职者，岗位有效期${guideTextBean?.jobValidity}天"

    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // Each handler runs its callback, if any, before dismiss, so a null callback just closes
        // the dialog.
        binding.ivClose.setOnClickListener {
            onClickCloseListener?.invoke()
            dismiss()
        }
        binding.tvEnterpriseRights.setOnClickListener {
            onClickLookVipRightsListener?.invoke()
            dismiss()
        }
        binding.tvLeft.setOnClickListener {
            onClickLeftListener?.invoke()
            dismiss()
        }
        binding.tvRight.setOnClickListener {
            onClickRightListener?.invoke()
            dismiss()
        }
    }

    companion object {
        fun showDialog(
            activity: FragmentActivity?,
            guideTextBean: EnterpriseRecruitGuideTextBean?,
            onClickLookVipRightsListener: (() -> Unit)? = null,
            onClickLeftListener: (() -> Unit)? = null,
            onClickRightListener: (() -> Unit)? = null,
            onClickCloseListener: (() -> Unit)? = null
        ) {
            // With a null activity the call does nothing and no dialog appears.
            activity ?: return
            DialogConsumeBeanAndEnterpriseAuthTip().apply {
                this.guideTextBean = guideTextBean
                this.onClickLookVipRightsListener = onClickLookVipRightsListener
                this.onClickLeftListener = onClickLeftListener
                this.onClickRightListener = onClickRightListener
                this.onClickCloseListener = onClickCloseListener
            }.show(activity.supportFragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
        }
    }

    private var onClickLookVipRightsListener: (() -> Unit)? = null //查看企业权益
    private var onClickLeftListener: (() -> Unit)? = null
    private var onClickRightListener: (() -> Unit)? = null
    private var onClickCloseListener: (() -> Unit)? = null //关闭

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogConsumeBeanAndEnterpriseAuthTipBinding {
        return WorkDialogConsumeBeanAndEnterpriseAuthTipBinding.inflate(inflater, container, false)
    }
}
