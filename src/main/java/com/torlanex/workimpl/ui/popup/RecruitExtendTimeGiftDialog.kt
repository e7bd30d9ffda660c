/*
 * Builds the renewal gift sheet through newInstance and fills it from the constructor values in
 * onCreate. It logs one modal show each time show() runs and one click when the user goes on to
 * renew.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkDialogRecruitExtendTimeGiftBinding

/**
 * 续期大礼包: the user's recruitments (jobIds) have expired and may be renewed for
 * showRenewalDays days; going on opens "my recruitments" on the closed ones (status 4), where each
 * is renewed (延长招聘). isShowCampusRecruitTab: the expired ones are competition (校招) recruitments.
 */
class RecruitExtendTimeGiftDialog private constructor(
    context: Context,
    private val isShowCampusRecruitTab: Boolean,
    private val titleText: String,
    private val showRenewalDays: Int,
    val jobIds: List<String>,
) : BottomSheetDialog(context, R.style.CommonBottomSheetDialog) {

    private lateinit var mViewBinding: WorkDialogRecruitExtendTimeGiftBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkDialogRecruitExtendTimeGiftBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        mViewBinding.tvTitle.text = titleText
        // With showRenewalDays 30 and the campus tab this reads 校招岗位现在续期，可继续招聘30天, and a null day
        // count given to newInstance shows 0.
        mViewBinding.tvContent.text = (if (isShowCampusRecruitTab) "校招岗位" else "岗位") + "现在续期，可继续招聘${showRenewalDays}天"
        mViewBinding.ivClose.setOnClickListener { dismiss() }
        // Going on opens my recruitments on entry 4, records the 去续期 click against the current
        // page, then closes the sheet.
        mViewBinding.btnCommit.setOnClickListener {
            WorkARouteNavigationUtil.navigationMyRecruit(selectEntry = 4)
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "去续期", 0, "popup")
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // The show is logged after super.show(), once for every call to show on this dialog.
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "续期大礼包")
    }

    companion object {
        /**
         * This is the only way to build the sheet, because the constructor is private, and it
         * turns a missing day count into 0.
         */
        @JvmStatic
        fun newInstance(
            context: Context,
            isShowCampusRecruitTab: Boolean,
            titleText: String,
            showRenewalDays: Int?,
            jobIds: List<String>,
        ) = RecruitExtendTimeGiftDialog(context, isShowCampusRecruitTab, titleText, showRenewalDays ?: 0, jobIds)
    }
}
