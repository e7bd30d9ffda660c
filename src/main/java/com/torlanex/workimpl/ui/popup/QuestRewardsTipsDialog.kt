/*
 * Shows a centered, scale-animated tip that counts the positions viewed today and can close itself
 * after a delay. The Builder sets the count and delay on the already-built dialog. applyUiAttrs
 * renders the text, wires the clicks and posts runnable on tvNext. dismiss removes that same
 * runnable, so a pending timer is dropped once the dialog closes.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogQuestRewardsBinding

class QuestRewardsTipsDialog(val mContext: Context) : CenterDialog(mContext,R.style.CommonDialogCenterScaleAnim){
    private val mBinding = WorkDialogQuestRewardsBinding.inflate(LayoutInflater.from(context))

    private var totalNum = 1
    private var autoDismiss:Long? = null
    /**
     * One shared instance, so removeCallbacks in dismiss matches what postDelayed queued.
     */
    val runnable = Runnable { dismiss() }
    init {
        setContentView(mBinding.root)
    }

    override fun adjustWindowSize() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        window?.apply {
            this.attributes.windowAnimations = R.style.CommonScaleAnim
            this.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes.gravity = Gravity.CENTER
            // Overrides the WRAP_CONTENT width set above with 76% of the screen width in integer
            // math: 1080 px gives 82080 / 100 = 820.
            this.attributes.width = context.resources.displayMetrics.widthPixels * 76 / 100
            this.attributes = this.attributes
        }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mBinding.tvCount.text = "太棒了，今日已查看${totalNum}个岗位"
        mBinding.ivClose.setOnClickListener {
            dismissPopup()
        }
        mBinding.tvNext.setOnClickListener {
            dismissPopup()
            // Finishing happens only when the dialog was built with an Activity context.
            if (mContext is Activity){
                mContext.finish()
            }
        }
        // A null, zero or negative delay posts nothing; the check also ensures autoDismiss is
        // non-null for the !! below.
        if ((autoDismiss?:0L)>0){
            mBinding.tvNext.postDelayed(runnable,autoDismiss!!)
        }
    }

    override fun dismiss() {
        super.dismiss()
        mBinding.tvNext.removeCallbacks(runnable)
    }

    class Builder(
        context: Context,
    ) : CenterDialog.Builder<QuestRewardsTipsDialog>({
        QuestRewardsTipsDialog(context)
    }) {
        fun setTotalNum(num:Int):Builder{
            mDialog.totalNum = num
            return this
        }
        fun autoDismissTime(duration:Long?):Builder{
            mDialog.autoDismiss = duration
            return this
        }
    }
}
