/*
 * Shows a centered, cancelable reminder that recruiting jobs are about to expire, with a button to
 * extend them. The Builder stores the expiring-job list and the extend callback on the dialog.
 * applyUiAttrs turns the list into the message and wires both buttons to analytics clicks. Each
 * show saves a display time through SPCompatUtils, picking the single-job or multi-job record by
 * list size, and logs a modal-show event.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanex.workimpl.bean.workdetail.secondsToDay
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.basic.popup.dialog.dialog.DialogTagged
import com.jz.basic.tools.StringUtils
import com.jz.common.bean.JobExpireData
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogExtendsRecruitmentBinding

/**
 * desc: 岗位延期提醒弹框
 */
class ExtendedRecruitmentTipsDialog(context: Context) : CenterDialog(
    context, R.style.CommonDialogCenterScaleAnim
) {

    private var mClickFunction: ((DialogTagged) -> Unit)? = null
    /**
     * Null or empty gives an empty message, exactly one entry gives a job-specific message, and
     * more entries give a generic one.
     */
    private var mContentTip: List<JobExpireData>? = null//显示几个岗位到期
    private val mBinding by lazy {
        WorkDialogExtendsRecruitmentBinding.inflate(LayoutInflater.from(context))
    }

    init {
        setContentView(mBinding.root)
    }

    init {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    /**
     * Width starts as WRAP_CONTENT but is then overwritten with 76 percent of the screen width, so
     * only the height wraps. On a 1080 px screen the width is 1080 * 76 / 100 = 820 px. The
     * attributes are assigned back to the window so the changes apply.
     */
    override fun adjustWindowSize() {
        window?.let { window ->
            val params = window.attributes
            params.windowAnimations = R.style.CommonScaleAnim

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER

            //指定宽度
            params.width = context.resources.displayMetrics.widthPixels * 76 / 100
            window.attributes = params
        }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mBinding.tvContentTip.text = getShowTxt()
        mBinding.ivClose.setOnClickListener {
            clickEvent(46, "延长招聘_关闭")
            dismissPopup()
        }
        mBinding.tvNext.setOnClickListener {
            // This button does not dismiss the dialog; the callback receives the dialog itself, so
            // it can close it.
            clickEvent(45, "马上延长岗位招聘")
            mClickFunction?.invoke(this)
        }
    }

    override fun show() {
        super.show()
        // A null or empty list fails this check, so it is recorded as the multi-job case.
        if (mContentTip?.size == 1){
            SPCompatUtils.saveJobExtendTimeDialogOnlyShowTime()
        } else {
            SPCompatUtils.saveJobExtendTimeDialogMoreShowTime()
        }

        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "岗位需要延长招聘")

    }

    private fun clickEvent(seat: Int, title: String){
        AppMarKEventUtil
            .initialize()
            .clickButton(MarkCompatUtil.getMarKatPage(), title, seat, "popup")
    }

    /**
     * 获取提示文案，
     * 只有一个岗位到期就展示岗位名称、到期时间
     * 有多个岗位到期（超过1个），就不用展示岗位名称
     */
    private fun getShowTxt(): String {
        if (mContentTip == null || mContentTip!!.isEmpty()) return ""
        if (mContentTip!!.size == 1) {
            val mJobTitle = StringUtils.setTextViewEllipsizeEnd(mContentTip!![0].title, 10)
            //计算到期时间
            val deadline = mContentTip!![0].deadline.secondsToDay()
            // A pub_type of 3 or 6 selects the free-trial wording, and any other value gets the
            // plain expiry wording. The title has already gone through
            // StringUtils.setTextViewEllipsizeEnd with a limit of 10.
            return if (mContentTip!![0].pub_type == 3 || mContentTip!![0].pub_type == 6) "您正在招的岗位“${mJobTitle}”还有${deadline}天免费试用权益到期，请点击下方按钮去增加招聘时间"
            else "您正在招的岗位“${mJobTitle}”还有${deadline}天到期，请点击下方按钮去增加招聘时间"
        }
        return "您正在招的多个岗位即将到期，请点击下方按钮去增加招聘时间"
    }

    class Builder(
        context: Context
    ) : CenterDialog.Builder<ExtendedRecruitmentTipsDialog>(
        { ExtendedRecruitmentTipsDialog(context) }
    ) {
        // Both setters write straight onto the dialog being built, so they must run before the
        // dialog is shown.
        fun setContentTip(list: List<JobExpireData>): Builder {
            mDialog.mContentTip = list
            return this
        }

        fun setClickFunction(func: (DialogTagged) -> Unit): Builder {
            mDialog.mClickFunction = func
            return this
        }
    }
}
