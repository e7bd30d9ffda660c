/*
 * Shows a non-cancelable centered dialog with caller-supplied text about using beans, plus a
 * confirm button and a close icon. showDialog stores the text and two optional callbacks in
 * private fields before showing the dialog under an activity-based tag. Those fields are set
 * nowhere else. initView copies the text into the view, and initEvent makes each button run its
 * callback, if any, and then dismiss.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.workimpl.databinding.WorkDialogEnterpriseRecruitUseBeanTipsBinding

/**使用开工豆提示弹框
 */
class DialogEnterpriseRecruitUseBeanTips : BaseFragmentDialogKt<WorkDialogEnterpriseRecruitUseBeanTipsBinding>() {

    /**
     * Set only by showDialog and shown unchanged by initView.
     */
    private var content: String = ""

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
        binding.tvContent.text = content
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // Close runs onCloseListener and confirm runs onConfirmListener, each before dismiss, so
        // callers can tell which way the user left.
        binding.ivClose.setOnClickListener {
            onCloseListener?.invoke()
            dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            onConfirmListener?.invoke()
            dismiss()
        }
    }


    companion object {
        /**
         * @param content  展示弹框内容
         * @param onConfirmListener  点击确定的监听事件
         * @param onCloseListener  点击关闭按钮的监听事件
         *  @return Boolean  返回true说明已弹窗
         */
        fun showDialog(
            activity: FragmentActivity?,
            content: String,
            onConfirmListener: (() -> Unit)? = null,
            onCloseListener: (() -> Unit)? = null
        ): Boolean {
            // Returns false only for a null activity; otherwise the given content is shown and
            // true is returned.
            activity ?: return false
            DialogEnterpriseRecruitUseBeanTips().apply {
                this.content = content
                this.onConfirmListener = onConfirmListener
                this.onCloseListener = onCloseListener
            }.show(activity.supportFragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
            return true
        }
    }

    private var onConfirmListener: (() -> Unit)? = null //点击确定
    private var onCloseListener: (() -> Unit)? = null //点击×

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogEnterpriseRecruitUseBeanTipsBinding {
        return WorkDialogEnterpriseRecruitUseBeanTipsBinding.inflate(inflater, container, false)
    }

}
