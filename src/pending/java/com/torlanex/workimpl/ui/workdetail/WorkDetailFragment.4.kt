package com.torlanex.workimpl.ui.workdetail

import androidx.core.view.isVisible
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.ui.popup.CompanyRecruitListDialog
import com.torlanex.workimpl.ui.searchwork.SearchWorkActivity
import com.torlanex.workimpl.util.workerlist.ChatRecommendListUtil
import com.jz.common.city.bean.CityDataBean
import com.jz.common.contact.interf.IContactResultListener
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.scaffold.popup.toast.JgjCommonToast

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    lateinit var mWorkProject: WorkDetailProject
    private lateinit var mWorkDetailRepo: WorkDetailRepo
    private var isStartWorkDetail = false
    private val tracker = FindWorkDetailTracker(this)
    var isUserVisible = false
    private lateinit var workConfig: WorkDetailConfig
    private var prohibitRecommend = false

    /**
     * Observes the view model's live data and updates the UI and the host activity's pager.
     */
    private fun subscribeData() {
        mViewModel.mWorkInfoLiveData.observe(this) {
            try {
                // If no project is present, the parent height is updated with false and nothing
                // else is shown or tracked.
                if (it?.project == null || it == null) {
                    updateParentViewHeight(false)
                    return@observe
                }
                mWorkDetailRepo = it
                mWorkProject = it.project
                detailMarKEvent()
                if (isUserVisible) {
                    // On the last page, append a further detail page for the same project
                    if (context.mViewBinding.vpWorkDetail.currentItem == context.workList.size - 1) {
                        if (!prohibitRecommend) {
                            val fragment = newWorkDetailFragment(pid = mWorkProject.pid)
                            workConfig.mPid = mWorkProject.pid
                            if (mWorkProject.city != null) {
                                // Prefer the county code, then the city code, then the province code
                                workConfig.mProCityCode =
                                    if (mWorkProject.city?.county_no.isNullOrEmpty()) {
                                        if (mWorkProject.city?.city_no.isNullOrEmpty()) {
                                            mWorkProject.city?.province_no ?: ""
                                        } else {
                                            mWorkProject.city?.city_no ?: ""
                                        }
                                    } else {
                                        mWorkProject.city?.county_no ?: ""
                                    }
                            }
                            // Added together with its pid below so that workList and workPidList
                            // stay index-aligned.
                            context.workList.add(fragment)

                            context.workPidList.add(mWorkProject.pid)
                            context.mViewBinding.vpWorkDetail.adapter?.notifyDataSetChanged()
                        }
                    }
                    loadData()
                    if (isStartWorkDetail) {
                        context.loadSideslipAnim(true)
                    }

                    if (workConfig.isShowEvaluateDialog && !context.mViewBinding.flDetailAnim.isVisible && it.project.pid == context.fromInitPid) {
                        // The flag is cleared first so the dialog opens at most once. It only
                        // opens while the animation overlay is hidden and the pid is the one the
                        // activity started with.
                        workConfig.isShowEvaluateDialog = false
                        showEvaluateDialog()
                    }
                }
                tracker.setPid(
                    it.project.pid.toInt(),
                    mWorkDetailRepo.publish_user?.uid?.isNotEmpty() == true && mWorkDetailRepo.my_info?.uid?.isNotEmpty() == true && mWorkDetailRepo.publish_user?.uid == mWorkDetailRepo.my_info?.uid && mWorkProject.is_collect == 0
                )
                initSesameStrengthLabelsView(it.project.zhimaEpLabels)
                setDetailDataLoaded(true)

            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        mViewModel.mCompanyJobList.observe(this) {
            if (!it.list.isNullOrEmpty()) {
                CompanyRecruitListDialog.Builder(requireActivity())
                    .setCompanyInfo(mWorkDetailRepo.publish_user?.company_info).setDataList(it.list)
                    .build().show()
            }
        }
        mViewModel.mBackWorkLiveData.observe(this) {
            // The index is read before the pager moves, so the page removed is the one that was
            // showing.
            val currentItem = context.mViewBinding.vpWorkDetail.currentItem
            // Set before the pager moves back, so this fragment will not append another
            // recommended page while the last one is being dropped.
            prohibitRecommend = true
            context.mViewBinding.vpWorkDetail.currentItem =
                currentItem - 1
            // workList and workPidList are index-aligned, so both lose the same entry.
            context.workList.removeAt(currentItem)
            context.workPidList.removeAt(currentItem)
            context.mViewBinding.vpWorkDetail.adapter?.notifyDataSetChanged()
        }
        mViewModel.showToastLiveData.observe(this) {
            if (it != null) {
                context.showShortToast(it, -2)
            }
        }
        mViewModel.mWorkTypesLiveData.observe(this) {
            if (it.second != null) {
                val second = it.second
                val first = it.first
                // Holds at most one city, and drops it when its code or name is empty, so the
                // search then gets an empty list.
                val list = arrayListOf(
                    CityDataBean(
                        code = mViewBinding.rvDetailTags.cityCode,
                        name = mViewBinding.rvDetailTags.cityName
                    )
                ).filter { it.code.isNotEmpty() && it.name.isNotEmpty() }
                SearchWorkActivity.start(second, first, list, it.second)
            } else {
                JgjCommonToast.instance().showShortToast(context, "获取工种信息失败", -2)
            }
        }
        mViewModel.inquireListLiveData.observe(this) {
            mViewBinding.workInquireIssue.setData(it)
            updateParentViewHeight()
        }
        mViewModel.mCompanyInfoLiveData.observe(this) {
            val msg =
                mViewModel.getEnterpriseInfoText(
                    it.first,
                    it.second,
                    mWorkDetailRepo.publish_user?.company_info?.humanNum
                )
            mViewBinding.tvDetailBossEnterpriseInfo.text = msg
            // The line is hidden when there is no enterprise text.
            mViewBinding.tvDetailBossEnterpriseInfo.isVisible = msg.isNotEmpty()
        }
        mViewModel.mMyResumeDetail.observe(this) { workerDetailBean ->
            if (workerDetailBean == null) return@observe

            // Joins the non-blank codes, e.g. "110000", "" and "310000" give "110000,310000". It
            // is null when there are no expected cities.
            val cityCode =
                workerDetailBean.readExpectCities()?.mapNotNull { it.readCode()?.takeIf { it.isNotBlank() } }
                    ?.joinToString(separator = ",")

            // Full-time ids come before part-time ids, and null or 0 ids are skipped, e.g. 12, 0,
            // 7 give "12,7". No ids give "".
            val workTypeCode =
                (workerDetailBean.readExpectFullTime() + workerDetailBean.readExpectPartTime())
                    .mapNotNull {
                        val id = it.readId()
                        if (id != null && id != 0L) id else null
                    }.joinToString(
                        separator = ","
                    )

            ChatRecommendListUtil.getChatRecommendWorkList(
                context,
                cityCode,
                workTypeCode,
                null,
                true,
                {},
                {}
            )
        }

        mViewModel.mStickyLiveData.observe(this) {
            // Only values 2, 3 and 6 show a toast, but the data is refreshed for every value.
            if (it == 2) {
                activity?.showShortToast("取消置顶成功！", 1)
            } else if (it == 3) {
                activity?.showShortToast("置顶成功！", 1)
            } else if (it == 6) {
                activity?.showShortToast("预约置顶已取消", 1)
            }
            refreshData()
        }
    }

}
