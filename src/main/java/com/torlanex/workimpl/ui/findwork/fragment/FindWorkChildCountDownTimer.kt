/*
 * Polls the new-job count for FindWorkChildFragment using its selected city, work type, sort and
 * label codes; a tick does nothing unless the user is logged in, the fragment is resumed and its
 * parent is not hidden.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import android.os.CountDownTimer

import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.mamanger.UserManager

class FindWorkChildCountDownTimer(private val interval: Long, private val fragment: FindWorkChildFragment) :
        CountDownTimer(Int.MAX_VALUE.toLong(), interval) {

    override fun onTick(millisUntilFinished: Long) {
        try {
            if (!UserManager.isLogin()) {
                return
            }

            // With interval 30000, the first tick comes right at start with millisUntilFinished
            // near Int.MAX_VALUE, so the gap is about 0 and is skipped; the next gap is about
            // 30000 and passes.
            if (Int.MAX_VALUE - millisUntilFinished < interval) {
                // 启动倒计时后的第一个间隔内不执行更新控制
                return
            }

            if (!fragment.isResumed || fragment.parentFragmentHidden) {
                return
            }

            if (SortFilterRepo.isSynthesisFilter(fragment.mSelectedSortCode)) {
                fragment.mViewModel.getNewRecruitCountForSynthesis(fragment.mSelectedCityCode, fragment.mSelectedWorkTypeCode, fragment.mWorkListAdapter?.exposeCount)

            } else if (SortFilterRepo.isNewestFilter(fragment.mSelectedSortCode)) {
                fragment.mViewModel.getNewRecruitCountForNewest(fragment.mSelectedCityCode, fragment.mSelectedWorkTypeCode, fragment.mSelectedLabelCode)

            }

        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onFinish() {
        // Do Nothing
    }

}
