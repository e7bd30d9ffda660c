package com.torlanex.userimpl.ui.fragment

import android.view.View
import androidx.core.view.isVisible
import com.torlanex.userimpl.ui.adapter.MineBlockCommonFuncAdapter
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private var mRecruitmentCardOptionsView: View? = null
    private var mUserTipsShaken = false
    private lateinit var mViewBinding: UserFragmentMineBinding
    private val mMyServiceFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyBenefitsFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyRecordFuncAdapter = MineBlockCommonFuncAdapter()

    private var isBenefitsEnableMark = true
    private var isServiceEnableMark = true
    private var isWorkDayEnableMark = true
    private var userRole = 1
    /**
     * This must run after the view exists, because viewLifecycleOwner and mViewBinding are read
     * here. The observers detach when the view is destroyed.
     */
    private fun observerData() {
        mViewModel?.userUserInfoExtraLive?.observe(viewLifecycleOwner) {
            userInfoExtraObserver(it)
        }
        mViewModel?.userRightsInfoBean?.observe(viewLifecycleOwner) {
            userRightsInfoObserver(it)
        }
        mViewModel?.userWorkStatusLive?.observe(viewLifecycleOwner) {
            userWorkStatusObserver(it)
        }

        mViewModel?.largeReChargeDialogShow?.observe(viewLifecycleOwner) {
            largeReChargeDialogObserver(it)
        }

        mViewModel?.kaigongBeanAmountLive?.observe(viewLifecycleOwner) {
            kaigongBeanAmountObserver(it)
        }
        mViewModel?.pointsAmountLive?.observe(viewLifecycleOwner) {
            pointsAmountObserver(it)
        }
        mViewModel?.collectAmountLive?.observe(viewLifecycleOwner) {
            collectAmountObserver(it)
        }
        mViewModel?.contactRecordAmount?.observe(viewLifecycleOwner) {
            contactRecordAmountObserver(it)
        }
        // 开工豆气泡
        mViewModel?.kaigongBeanBubbleLive?.observe(viewLifecycleOwner) {
            kaigongBeanBubbleObserver(it)
        }
        // 积分气泡
        mViewModel?.pointsBubbleLive?.observe(viewLifecycleOwner) {
            // The emitted value is ignored, so every emission hides the points bubble.
            hidePointsBubble()
        }
        // 功能块数据
        mViewModel?.myWorkBlockFlipperLive?.observe(viewLifecycleOwner) {
            myWorkBlockFlipperObserver(it)
        }
        mViewModel?.workStatusVo?.observe(viewLifecycleOwner) {
            workStatusVoObserver(it)
        }
        // 经济型套餐价格
        mViewModel?.economicalPackagePrice?.observe(viewLifecycleOwner) {
            economicalPackagePriceObserver(it)
        }
        // 畅聊套餐价格
        mViewModel?.chatFreePackagePrice?.observe(viewLifecycleOwner) {
            chatFreePackagePriceObserver(it)
        }
        mViewModel?.myServiceFuncLive?.observe(viewLifecycleOwner) {
            // Exposure events for this block are sent once per fragment instance. The flag is
            // cleared only after a non-empty list, so null or empty emissions leave it armed for
            // the next one.
            if (isServiceEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isServiceEnableMark = false
            }
            // A null or empty list hides the block but is still submitted to the adapter.
            mViewBinding.layoutFuncBlockMyService.root.isVisible = !it.isNullOrEmpty()
            mMyServiceFuncAdapter.submitData(it)
        }
        mViewModel?.myBenefitsFuncLive?.observe(viewLifecycleOwner) {
            // Same rule as the service block: the benefits exposure is reported once, on the first
            // non-empty list.
            if (isBenefitsEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isBenefitsEnableMark = false
            }
            mViewBinding.layoutFuncBlockMyBenefits.root.isVisible = !it.isNullOrEmpty()
            mMyBenefitsFuncAdapter.submitData(it)
        }
        mViewModel?.myWorkDayFuncLive?.observe(viewLifecycleOwner) {
            // Same rule again: the record block exposure is reported once, on the first non-empty
            // list.
            if (isWorkDayEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isWorkDayEnableMark = false
            }
            mViewBinding.layoutFuncBlockMyRecord.root.isVisible = !it.isNullOrEmpty()
            mMyRecordFuncAdapter.submitData(it)
        }
        mViewModel?.bannerTopLive?.observe(viewLifecycleOwner) {
            bannerTopObserver(it)
        }
        mViewModel?.bannerBottomLive?.observe(viewLifecycleOwner) {
            bannerBottomObserver(it)
        }
        // 消息未读总数
        mViewModel?.unreadTotal?.observe(viewLifecycleOwner) {
            unreadTotalObserver(it)
        }
        mViewModel?.mMyRecruitListLiveData?.observe(viewLifecycleOwner) {
            // Role 1 never shows the recruitment card, whatever the list holds.
            if (userRole == 1) {
                hideRecruitmentCardView()
                return@observe
            }
            // The card view is added to the container only once. Later emissions just push the
            // data into the existing child.
            if (mViewBinding.flRecruitmentCard.childCount > 0) {//不是第一次，有孩子的话，就直接设置数据
                mViewBinding.flRecruitmentCard.visibility = View.VISIBLE
                getRecruitmentCardService()?.setRecruitmentData(it)
            } else {
                // If no card view has been set yet, this emission's data is dropped and the
                // container is left as it was.
                mRecruitmentCardOptionsView?.let { v ->
                    mViewBinding.flRecruitmentCard.visibility = View.VISIBLE
                    mViewBinding.flRecruitmentCard.addView(v)
                    getRecruitmentCardService()?.setRecruitmentData(it)
                }
            }
        }
        mViewModel?.mCompanyCheckStatusTextLiveData?.observe(viewLifecycleOwner) {
            mViewBinding.clResumeLayout.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            setCompanyAnim()
            if (it.isNotEmpty()) {
                // Only the first non-empty status text shakes the view. setCompanyAnim above still
                // runs on every emission, including empty ones.
                if (!mUserTipsShaken) {
                    shakeView(mViewBinding.clResumeLayout)
                    mUserTipsShaken = true
                }
                mViewBinding.tvResumeCheckState.text = it
            }

        }
    }

}
