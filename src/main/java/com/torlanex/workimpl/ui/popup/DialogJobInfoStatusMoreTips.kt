package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkDialogJobInfoStatusMoreTipsBinding

/**
 * 确认岗位招聘状态提示-多条-弹窗
 *
 */
class DialogJobInfoStatusMoreTips(val mContext: Context) : CenterDialog(mContext) {

    /**
     * Shows a centered prompt asking the user to confirm the status of several job posts. Opening
     * it stores the show time, and confirming opens the user's published recruitment list. Both
     * the close icon and the confirm button dismiss the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = WorkDialogJobInfoStatusMoreTipsBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Touches outside the dialog do not close it, so only the two buttons dismiss it.
        setCanceledOnTouchOutside(false)
        binding.ivClose.setOnClickListener {
            dismissPopup()
        }
        binding.btnCommit.setOnClickListener {
            // Navigation starts before the click is tracked and the popup is dismissed.
            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "去确认招聘状态",49,"popup")
            dismissPopup()
        }
    }

    override fun show() {
        super.show()
        // Records the show time each time show() is called, so it is stored whether or not the
        // user acts on the prompt.
        SPCompatUtils.saveJobInfoDialogStatusShowTime()
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "您还招人吗(多条)")
    }
}
