package com.torlanex.workimpl.ui.findwork.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.nativead.CompleteCareerStrengthGuideBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.decoration.WorkListItemDecorationForFilter
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.common.meerkat.MeerkatElder
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.bottomsheet.IconableActionBottomSheet
import com.jz.scaffold.sp
import com.jz.scaffold.style
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding
import com.jz.workimpl.databinding.WorkLayoutWorkEmptyForFilterBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {

    lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    private var position: Int = -1
    /**
     * This starts true, so out-of-range guide inserts wait until paging reports no more data.
     */
    private var hasMoreData: Boolean = true
    internal var mSelectedWorkTypeCode: String? = null
    private var mSalaryFilterId: Long? = null
    var mWorkListAdapter: WorkListFindWorkAdapter? = null
    private val _itemDecorationForFilter: WorkListItemDecorationForFilter =
        WorkListItemDecorationForFilter()

    private fun showWorkTypeDeleteDialog(userWorkTypeId: Long, workTyps: List<WorkTypeDto>) {
        // These are the work types left after deleting. If none remain, the user must pick new
        // ones before anything is reset.
        val activeWorkTypes = workTyps.filterNot { it.id == userWorkTypeId }
        val isEmptyWorkTypes = activeWorkTypes.isEmpty()
        val deleteBtnText = if (!isEmptyWorkTypes) "确认删除" else "删除并重选"
        IconableActionBottomSheet.Builder(requireContext())
            .setIcon(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.scaffold_ic_dialog_notice
                )
            )
            .setBackground(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.scaffold_bg_iconable_action_bottom_sheet_notice
                )
            )
            .setTitle("删除简历中该期望全职工作")
            .setContent("将不再为您推荐相关岗位，如有需要可手动修改简历中的期望全职。")
            .setNegativeButtonText(deleteBtnText)
            .setPositiveButtonText("不删除")
            .setOnCloseClickListener { dialog, _ ->
                MeerkatElder.onEvent("click_button") { }
                dialog.dismiss()
            }
            .setOnNegativeClickListener { dialog, _ ->
                if (activeWorkTypes.isNotEmpty()) {
                    (parentFragment as? IFindWorkHomeExternal)?.resetWorkTypes(activeWorkTypes)
                    dialog.dismiss()
                } else {
                    val activity = requireActivity()
                    WorkTypeSelectorUtils.showWorkTypePage(
                        activity,
                        emptyList(),
                        "想找什么全职工作",
                        false,
                        10,
                    ) { workTypes ->
                        dialog.dismiss()
                        // Picking nothing closes the dialog and leaves the work types unchanged.
                        if (workTypes.isNotEmpty()) {
                            // New entries carry id 0, and sortNum follows selection order: the
                            // first picked gets 0.
                            val workTypeDtos = workTypes.mapIndexed { index, workType ->
                                WorkTypeDto(
                                    id = 0,
                                    code = workType.code,
                                    firstLevelId = workType.firstClassId,
                                    secondLevelId = workType.secondClassId,
                                    workTypeName = workType.workTypeName,
                                    firstLevelName = workType.firstClassName,
                                    secondLevelName = workType.secondClassName,
                                    sortNum = index
                                )
                            }
                            (parentFragment as? IFindWorkHomeExternal)?.resetWorkTypes(
                                workTypeDtos
                            )
                        }
                    }
                }
                // This event fires in both branches, before the selector returns.
                MeerkatElder.onEvent("click_button") { }
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                MeerkatElder.onEvent("click_button") { }
            }
            .build().show()
        MeerkatElder.onEvent("show_modal") { }
    }

    override fun onCareerStrengthClose() {
        // Closing and completing both re-check the guide for the current work type.
        mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode, true)
    }

    override fun onCareerStrengthComplete() {
        mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode, true)
    }

    /**
     * 移除薪资筛选项
     */
    private fun String?.excludeSalaryFilter(): String? {
        // Tokens are matched as whole comma-separated strings, so "3,5,7" with a salary filter id
        // of 5 gives "3,7". A null receiver returns null.
        val filterSalaries = listOf(mSalaryFilterId.toString())
        return this?.split(",")?.filter { !filterSalaries.contains(it) }?.joinToString(",")
    }

    /**
     * 对能力完善引导项进行替换、插入或移除
     *
     * 对应下标上已存在相同的能力完善引导则保留，内容不同则替换，下标不同则移除后重新插入；
     * 数据为空时，移除列表中已有的能力完善引导
     */
    private fun combinationCareerStrengthComplete(pair: Pair<Int, List<CareerStrengthCompleteDto.CareerStrength>>?) {
        val workAdapter = mWorkListAdapter ?: return
        // An empty guide list or an empty adapter removes the existing guide row (layout_type
        // 1001) instead of inserting one.
        if (pair == null || pair.second.isNullOrEmpty() || workAdapter.data.isNullOrEmpty()) {
            // 删除能力完善引导
            val index = workAdapter.data.indexOfFirst { it.layout_type == 1001 }
            if (index >= 0 && index < workAdapter.data.size) {
                mWorkListAdapter?.removeAt(index)
            }
            return
        }
        // 筛选后的数据有数据，搜索对应能力完善引导下标
        val index = workAdapter.data.indexOfFirst { it.layout_type == 1001 }
        // The guide already sits at the requested index, so only its content may need replacing.
        if (pair.first == index && index >= 0 && index < workAdapter.data.size) {
            // anchor == First，内容不同时移除后进行替换
            val bean = workAdapter.data[index] as? CompleteCareerStrengthGuideBean
            // This compares list contents. An equal guide at the same index is kept as is, so the
            // row is not redrawn.
            if (bean?.careerStrengthCompletes != pair.second) {
                workAdapter.removeAt(index)
                val max = kotlin.math.max(0, index)
                val add = CompleteCareerStrengthGuideBean().apply {
                    careerStrengthCompletes.clear()
                    careerStrengthCompletes.addAll(pair.second)
                }
                if (max >= 0 && max < workAdapter.data.size) {
                    workAdapter.addData(max, add)
                } else {
                    // An index past the end is appended only after hasMoreData becomes false.
                    // Otherwise the guide is left out until the list reaches that length.
                    if (!hasMoreData) workAdapter.addData(add)
                }
            }
        } else {
            // anchor != First，移除Anchor 插入First
            if (index >= 0 && index < (workAdapter.data.size)) workAdapter.removeAt(index)
            // A negative anchor is clamped to the top, so -1 inserts at index 0.
            val max = kotlin.math.max(0, pair.first)
            val add = CompleteCareerStrengthGuideBean().apply {
                careerStrengthCompletes.clear()
                careerStrengthCompletes.addAll(pair.second)
            }
            if (max >= 0 && max < workAdapter.data.size) {
                workAdapter.addData(max, add)
            } else {
                // The same rule applies here: past the end, the guide is appended only when no
                // more pages are expected.
                if (!hasMoreData) workAdapter.addData(add)
            }
        }
    }

    private fun createEmptyForFilter(context: Context): View {
        val viewBinding = WorkLayoutWorkEmptyForFilterBinding.inflate(LayoutInflater.from(context))
        viewBinding.btChangeFilter.text = buildSpannedString {
            append("您可以")
            append(
                "更换筛选条件".style(
                    17.sp,
                    ContextCompat.getColor(context, R.color.scaffold_primary)
                )
            )
            append("试试～")
        }
        viewBinding.btChangeFilter.setOnClickListener {
            mViewBinding.viewFilterWork.callFilterClick()
        }
        return viewBinding.root
    }

    /**
     * 当没有更多数据、筛选不为空且岗位数为1到10个时，显示条目分割线方便区分展示
     */
    private fun updateWorkListItemDecorationForFilter(hasMoreData: Boolean) {
        // The decoration is removed first on every call, so repeated calls never stack it twice.
        mViewBinding.rvWork.removeItemDecoration(_itemDecorationForFilter)
        val itemCount =
            mWorkListAdapter?.data?.count { it.layout_type == 0 } ?: 0
        if (!hasMoreData && itemCount in 1..10 && mViewBinding.viewFilterWork.filters()
                .isNotEmpty()
        ) {
            mViewBinding.rvWork.addItemDecoration(_itemDecorationForFilter)
        }
    }

    /**
     * The list is returned unchanged, with no ad rows added.
     */
    private fun doAdInsert(source: List<WorkListEntity>): List<WorkListEntity> {
        return source
    }

    private fun notifyAdItemChanged() {}

    override fun onStartBrowseRecruitTimer() {}

    companion object {

        private const val KEY_POSITION = "key_position"
        private const val KEY_WORK_TYPE = "key_work_type"

        @JvmStatic
        fun newInstance(position: Int, workTypeDto: WorkTypeDto): FindWorkChildFragment {
            return FindWorkChildFragment().apply {
                arguments = bundleOf(
                    KEY_POSITION to position,
                    KEY_WORK_TYPE to workTypeDto
                )
            }
        }

        /**
         * A non-null bundle without the key yields 0, not -1. Only a null bundle gives -1.
         */
        private fun getPosition(bundle: Bundle?) = bundle?.getInt(KEY_POSITION) ?: -1

        /**
         * This returns null when the entry is absent or is not a WorkTypeDto.
         */
        private fun getWorkType(bundle: Bundle?) =
            bundle?.getParcelable<Parcelable>(KEY_WORK_TYPE) as? WorkTypeDto

    }

}
