/*
 * Bottom-sheet prompt that reports new job applications, opens the pending-applications screen
 * from its action button and sends a show event and a click event to the analytics helper. The
 * text is built from mCount in onCreate, so mCount must be set before the dialog is first shown.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.workimpl.databinding.WorkDialogReciveJobSignUpTipsBinding

/**
 * 收到求职者的报名
 */
class DialogReceiveJobSignUpTips(var mContext: Context, var mCount: Int = 1) :
    BottomSheetDialog(mContext, R.style.CommonBottomSheetDialog) {
    private lateinit var mViewBinding: WorkDialogReciveJobSignUpTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        mViewBinding = WorkDialogReciveJobSignUpTipsBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // A count below 2, including 0 or a negative value, uses the wording without a number;
        // mCount = 3 puts 3 into the sentence.
        mViewBinding.tvContent.text = if (mCount < 2) {
            "有牛人已报名岗位，速去处理"
        } else {
            "有${mCount}个牛人已报名岗位，速去处理"
        }
        mViewBinding.ivClose.setOnClickListener { dismiss() }
        mViewBinding.btnCommit.setOnClickListener {
            ARouter.getInstance().build("/work_impl/work_pending_applications").navigation()
            AppMarKEventUtil.initialize()
                .clickButton(MarkCompatUtil.getMarKatPage(), "去处理", 41, "popup")
            // Dismissal comes last, after navigation has been requested and the click has been
            // logged.
            dismiss()
        }
    }

    override fun show() {
        super.show()
        AppMarKEventUtil.initialize()
            .showModal(MarkCompatUtil.getMarKatPage(), "新收到求职者的岗位报名")
    }
}
