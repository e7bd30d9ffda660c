/*
 * A ConstraintLayout that shows either a publish tip, when the recruit bean has no projects, or a
 * tab strip linked to a ViewPager2 holding one RecruitmentCardItemFragment per project. Callers
 * bind a parent fragment through bindParentFragment, which also subscribes to a data-bus refresh,
 * and then pass data through setRecruitmentData. Tabs and pages are built only once a fragment is
 * bound. A refresh event finds the tab whose project has the same pid, redraws that tab's custom
 * view and resizes the pager to the content height of the matching page. onDestroyView drops the
 * adapter and the fragment reference.
 */
package com.torlanex.workimpl.widget.recruitmentcard

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerTabAdapter
import com.torlanex.workimpl.ui.findworker.view.TabItemFindWorkerView
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkRecruitmentCardOptionsViewBinding

/**
 * 招人选项框view
 */
class RecruitmentCardOptionsView : ConstraintLayout {
    private lateinit var mViewBinding: WorkRecruitmentCardOptionsViewBinding
    private var mViewPager2Adapter: FindWorkerTabAdapter? = null
    /**
     * Owner of the pager adapter and lifecycle owner for the data-bus observer; initTabLayout and
     * subscribeData return early while it is null.
     */
    private var mParentFragment: Fragment? = null
    private var mMyRecruitBean: MyRecruitBean? = null
    private var mOnPublishRecruitment: (() -> Unit)? = null
    /**
     * Kept so the previous tab-to-pager link can be detached before the tabs are rebuilt.
     */
    private var mTabLayoutMediator: TabLayoutMediator? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        // With this view passed as root, inflate attaches the layout to this view and returns this
        // view, so bind finds the children here.
        mViewBinding = WorkRecruitmentCardOptionsViewBinding.bind(
            inflate(
                context,
                R.layout.work_recruitment_card_options_view,
                this,
            )
        )
        mViewBinding.viewTipPublish.adjustToMineCard()
        // The click type set here is the same value the extended click listener checks, so only
        // clicks reported with that type reach the publish callback.
        mViewBinding.viewTipPublish.tvToPublishClickType = 2
        mViewBinding.viewTipPublish.setOnClickExtend {
            if (it == 2) {
                mOnPublishRecruitment?.invoke()
            }
        }

        mViewBinding.ivPublish.setOnClickListener {
            mOnPublishRecruitment?.invoke()
        }
    }

    fun onDestroyView() {
        // Clearing the pager's adapter and the field means the next initTabLayout creates a fresh
        // adapter.
        mViewBinding.vpRecruitmentCard.adapter = null
        mViewPager2Adapter = null
        mParentFragment = null
    }

    /**绑定数据*/
    fun bindParentFragment(parentFragment: Fragment?) {
        mParentFragment = parentFragment
        subscribeData()
    }

    fun setRecruitmentData(myRecruitBean: MyRecruitBean?) {
        mMyRecruitBean = myRecruitBean
        // Without a bound parent fragment this only switches visibility; tabs and pages are built
        // by a later call made after binding.
        initRecruitmentCardView()
    }

    fun setOnPublishRecruitment(onClickListener: (() -> Unit)?) {
        mOnPublishRecruitment = onClickListener
    }

    private fun initRecruitmentCardView() {
        // A null bean and a null or empty project_list both count as having no cards: with 0
        // projects the card group is hidden and the publish tip is shown.
        val isNoRecruitmentCard = mMyRecruitBean?.project_list.isNullOrEmpty()
        mViewBinding.groupRecruitmentCard.visibility =
            if (isNoRecruitmentCard.not()) View.VISIBLE else View.GONE
        if (isNoRecruitmentCard) {
            mViewBinding.viewTipPublish.checkMyJobBtn(true)
        }
        mViewBinding.viewTipPublish.visibility =
            if (isNoRecruitmentCard) View.VISIBLE else View.GONE
        mViewBinding.viewTipPublish.setWorkRecordVisible(false)
        initTabLayout()
    }

    private fun initTabLayout() {
        if (mParentFragment == null) return
        // Old listeners, tabs and the mediator are cleared first so repeated calls don't stack
        // selection listeners or keep tabs linked to stale data. For an empty list the method
        // stops with an empty strip and an emptied adapter.
        mViewBinding.tabLayout.clearOnTabSelectedListeners()
        mViewBinding.tabLayout.removeAllTabs()
        mTabLayoutMediator?.detach()
        val recruitmentCardList = mMyRecruitBean?.project_list
        mViewPager2Adapter?.removeAll()
        if (recruitmentCardList.isNullOrEmpty()) return
        // The adapter is created once and then reused across rebuilds. The pager keeps up to three
        // offscreen pages on each side and has view state saving turned off.
        if (mViewPager2Adapter == null) {
            mViewPager2Adapter =
                FindWorkerTabAdapter(this.mParentFragment!!)
            mViewBinding.vpRecruitmentCard.setOffscreenPageLimit(3)
            mViewBinding.vpRecruitmentCard.setSaveEnabled(false)
            mViewBinding.vpRecruitmentCard.setAdapter(mViewPager2Adapter)
        }
        //1.使用自定义的tabView
        mTabLayoutMediator =
            TabLayoutMediator(
                mViewBinding.tabLayout,
                mViewBinding.vpRecruitmentCard,
                TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                    setTabView(tab, position, recruitmentCardList[position], recruitmentCardList.size)
                })
        // The strategy indexes recruitmentCardList by position, so the adapter's page count must
        // equal the list size, which holds because step 2 adds one fragment per item. By default
        // the mediator rebuilds the tabs when the adapter reports a data change.
        mTabLayoutMediator?.attach()

        //2.设置ViewPager2数据
        val fragmentArray: MutableList<Fragment> = ArrayList()
        // Each fragment receives its index and item bean as arguments under the keys position and
        // data.
        recruitmentCardList.onEachIndexed { index, myRecruitItemBean ->
            val fragment = RecruitmentCardItemFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", index)
                    putParcelable("data", myRecruitItemBean)
                }
            }
            fragmentArray.add(fragment)
        }

        mViewPager2Adapter?.setDataList(fragmentArray)

        //3.设置tabView点击事件
        mViewBinding.tabLayout.doOnTabSelected { tab ->
            when (val customView = tab?.customView) {
                is TabItemFindWorkerView -> {
                    customView.setSelectOrNot(true)
                    customView.setTabIndicator(true)
                }
                else -> {}
            }
        }

        //4.tabView取消点击事件
        mViewBinding.tabLayout.doOnTabUnselected { tab ->
            when (val customView = tab?.customView) {
                is TabItemFindWorkerView -> {
                    customView.setSelectOrNot(false)
                    customView.setTabIndicator(false)
                }
                else -> {}
            }
        }
    }

    private fun subscribeData() {
        if (mParentFragment == null) return
        WorkDataBusManager.observeRefreshFindWorkerItemTab(
            mParentFragment!!
        ) { findWorkerTabData: MyRecruitItemBean ->
            mMyRecruitBean?.project_list?.forEachIndexed { index, itemBean ->
                if (itemBean.pid == findWorkerTabData.pid) {
                    // Copies showCity from the stored item onto the incoming one before setData,
                    // so the refreshed tab keeps the stored city setting.
                    findWorkerTabData.showCity = itemBean.showCity
                    val tab = mViewBinding.tabLayout.getTabAt(index)
                    val customView: View? = tab?.customView
                    if (customView is TabItemFindWorkerView) {
                        customView.setData(
                            findWorkerTabData,
                            mMyRecruitBean?.project_list?.size ?: 0
                        )
                        // contentViewList[index] relies on the adapter list having the same order
                        // and size as project_list, as initTabLayout builds it. A page whose
                        // fragment view is not created yet passes null, and no resize happens.
                        val contentViewList = mViewPager2Adapter?.getDataList()
                        if (!contentViewList.isNullOrEmpty()) {
                            updateViewPager2Height(contentViewList[index].view)
                        }
                    }
                }
            }
        }
    }

    /**自定义tabView*/
    private fun setTabView(
        tabAt: TabLayout.Tab?, position: Int, job: MyRecruitItemBean, tabCount: Int
    ) {
        tabAt?.customView = null
        val tabView = TabItemFindWorkerView(context)
        tabView.setData(job, tabCount)
        // The tab for the pager's current item starts with selected styling, so it looks selected
        // without waiting for a selection event.
        if (mViewBinding.vpRecruitmentCard.currentItem == position) {
            tabView.setSelectOrNot(true)
            tabView.setTabIndicator(true)
        }
        tabAt?.customView = tabView
        tabAt?.tag = position
    }

    private fun updateViewPager2Height(view: View?) {
        // post runs after the pending layout pass, so view.width is set by then. Measuring with
        // the exact width and an unspecified height gives the full content height: for example,
        // width 1080 with content 640 tall yields measuredHeight 640, which becomes the pager's
        // height.
        view?.post {
            val widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            view.measure(widthMeasureSpec, heightMeasureSpec)
            // The layout params are reassigned only when the height differs, which avoids an extra
            // layout request.
            if (mViewBinding.vpRecruitmentCard.layoutParams.height != view.measuredHeight) {
                mViewBinding.vpRecruitmentCard.layoutParams =
                    (mViewBinding.vpRecruitmentCard.layoutParams).apply {
                        height = view.measuredHeight
                    }
            }
        }
    }
}
