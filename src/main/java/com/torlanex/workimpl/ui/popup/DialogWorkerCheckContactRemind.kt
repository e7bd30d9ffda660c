/*
 * Centered popup that praises a daily count of viewed resumes or contacted job seekers and closes
 * itself after three seconds. mType picks the text and its threshold from SetupConfigManager: 0
 * and 1 are viewing variants, and any other value is the contact variant. show() applies the UI
 * and records the display time. It then starts a ValueAnimator that serves only as a timer, whose
 * end listener dismisses the popup.
 */
package com.torlanex.workimpl.ui.popup

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogWorkerCheckContactRemindBinding

/**
 * 牛人查看/沟通数量浮层
 */

class DialogWorkerCheckContactRemind(
    mContext: Context,
    private var mType: Int = 0,
    private var mCount: Int = 1,
) : CenterDialog(mContext, R.style.ScaffoldDialogCenter) {
    private var animator: ValueAnimator? = null
    private val mViewBinding = WorkDialogWorkerCheckContactRemindBinding.inflate(layoutInflater)

    init {
        setContentView(mViewBinding.root)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        if (mType == 0) {
            mViewBinding.tvCount.text =
                "太棒了\n今日已查看${SetupConfigManager.browseRecruitLessAlertN}份简历"
        } else if (mType == 1) {
            mViewBinding.llLayout.setBackgroundResource(R.drawable.work_bg_recommend_dialog)
            mViewBinding.tvCount.text =
                "厉害了\n今日已查看${SetupConfigManager.browseRecruitMoreAlertN}份简历"
            mViewBinding.tvContent.visibility = View.VISIBLE
        } else {
            mViewBinding.tvCount.text =
                "太棒了\n今日已沟通${SetupConfigManager.connectionWorkerAlertN}个求职者"
        }
        mViewBinding.ivClose.setOnClickListener {
            // Ending the animator runs onAnimationEnd at once, so both buttons reuse the timer's
            // dismiss path; before show the animator is null and the tap does nothing.
            animator?.end()
        }
        mViewBinding.tvNext.setOnClickListener {
            animator?.end()
        }
    }

    override fun show() {
        applyUiAttrs()
        super.show()
        // Types 0 and 1 save a time keyed by mType, while every other type shares one contact
        // timestamp.
        if (mType < 2) {
            SPCompatUtils.saveBrowseWorkerCountDialogShowTime(mType)
        } else {
            SPCompatUtils.saveContactWorkerCountDialogShowTime()
        }
        animator = ValueAnimator.ofInt(0, 10).apply {
            duration = 3000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // If the popup was closed some other way before the 3000 ms ran out, the end
                    // callback does nothing.
                    if (this@DialogWorkerCheckContactRemind.isShowing) {
                        this@DialogWorkerCheckContactRemind.dismissPopup()
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }
}
