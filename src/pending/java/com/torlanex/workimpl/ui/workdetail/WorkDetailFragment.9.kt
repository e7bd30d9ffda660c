package com.torlanex.workimpl.ui.workdetail

import android.view.View
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isHiring
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.bean.workdetail.remainderDeadlineDay
import com.torlanex.workimpl.bean.workdetail.secondsToDay
import com.torlanex.workimpl.ui.widget.RecruitmentDetailMassView
import com.torlanex.workimpl.ui.widget.RecruitmentDetailStickyView
import com.jz.common.contact.interf.IContactResultListener
import com.jz.scaffold.keel.ui.BasicUiFragment

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    internal lateinit var mWorkProject: WorkDetailProject

    private lateinit var mWorkDetailRepo: WorkDetailRepo

    /**
     * 根据要求展示
     */
    private fun showMineWorkBtn(onLine: Boolean) {
        // 自己的招聘
        if (isSelf(mWorkDetailRepo) && remainderDeadlineDay(mWorkDetailRepo) in 1 until 4 && isHiring(mWorkDetailRepo) && mWorkProject.stick_status in setOf(-1, 0, 4)) {
            // 超期延期按钮
            mViewBinding.llExtendRecruit.visibility = View.VISIBLE
            // An own, hiring posting with 1 to 3 days left (the range excludes 4) and stick_status
            // -1, 0 or 4 gets the extend button in place of the cards row.
            mViewBinding.llCards.visibility = View.GONE
            // Returning here leaves cardMass and cardSticky in their previous state. They stay off
            // screen only because llCards is gone.
            return
        }
        mViewBinding.llExtendRecruit.visibility = View.GONE
        if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.is_full_tag == 1 && onLine && mWorkDetailRepo.mass_bomb?.status == 0) {
            mViewBinding.cardMass.setStatus(RecruitmentDetailMassView.Status.MASS)
            mViewBinding.cardMass.visibility = View.VISIBLE
        } else if (mWorkDetailRepo.mass_bomb?.status == 0) {
            // Reached when mass_bomb status is 0 but the posting fails the checks above. A null
            // mass_bomb or any other status falls through to SHOW_MASS.
            mViewBinding.cardMass.visibility = View.GONE
        } else {
            mViewBinding.cardMass.setStatus(RecruitmentDetailMassView.Status.SHOW_MASS)
            mViewBinding.cardMass.visibility = View.VISIBLE
        }
        // The first matching branch wins, so stick_status 5 or 6 on status 0, 5 or 6 takes a
        // reservation state.
        if (mWorkProject.status in setOf(0, 5, 6) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 5) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.RESERVATION_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(0, 5, 6) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 6) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.CANCEL_RESERVATION_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.is_full_tag == 1 && secondsToDay(mWorkProject.deadline) > 3 && mWorkProject.stick_status in setOf(
                0,
                4
            )
        ) {
            // This also needs more than 3 days left by secondsToDay on deadline.
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_full_tag == 1 && mWorkProject.stick_status == 1 && (mWorkProject.pub_type == "0" || mWorkProject.is_expired != 1) && onLine) {
            // With pub_type "0", this state is offered even when the posting has expired.
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.EXTEND_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_full_tag == 1 && mWorkProject.stick_status == 2 && onLine) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.CANCEL_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 3 && onLine) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.RESUME_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else {
            mViewBinding.cardSticky.visibility = View.GONE
        }
        // Two visible cards share the row with a divider, a single card goes wide, and with none
        // the row is hidden.
        if (mViewBinding.cardMass.visibility == View.VISIBLE && mViewBinding.cardSticky.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.VISIBLE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else if (mViewBinding.cardMass.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(true)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else if (mViewBinding.cardSticky.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(true)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.GONE
        }
    }

}
