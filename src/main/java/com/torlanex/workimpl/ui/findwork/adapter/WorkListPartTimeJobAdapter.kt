/*
 * Extends the base work list adapter for the part-time job list by adding a guide cell (view type
 * 1002) in which users pick part-time work types from a three-column tag grid. The grid's
 * RecyclerView keeps the bound PartTimeSelectGuideBean in its tag, so the single click handler
 * created with the holder reads whichever bean is currently bound. Tapping a tag with a null id
 * asks the listener for more types. Any other tag toggles that type in bean.selected, refreshes
 * the tag adapter and posts a payload update that only refreshes the confirm button. Regular work
 * rows get a trimmed layout with no publish time, margins of 8 and a top margin on the first row.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.nativead.PartTimeSelectGuideBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.DisplayUtils
import com.jz.common.meerkat.MeerkatElder
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.workimpl.databinding.WorkCellPartTimeSelectGuideBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding

/**
 * For this list, fromSource is fixed to 2 and isOnlyQuickApply is fixed to true when the base
 * adapter is built.
 */
class WorkListPartTimeJobAdapter(
    mActivity: FragmentActivity,
    mFragment: Fragment,
    tabPosition: Int = -1,
    workTypeTab: WorkTypeDto? = null,
    mSelectedWorkTypeList: List<WorkTypeDto> = emptyList(),
    private val _listener: OnAdapterEventListener?,
) : BaseWorkListAdapter(
    mActivity = mActivity,
    fromSource = 2,
    mFragment = mFragment,
    tabDto = workTypeTab,
    mSelectTypeDtoList = mSelectedWorkTypeList,
    isOnlyQuickApply = true
) {
    companion object {
        /**
         * 兼职筛选 变化 payload
         */
        private const val PAYLOAD_PART_TIME_WORK_GUIDE_SELECT_CHANGE =
            "payload_part_time_work_guide_select_change"
    }

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<ViewBinding> {
        // View type 1002 is the part-time guide cell. Every other type falls through to the base
        // adapter.
        if (viewType == 1002) {
            val viewBinding = WorkCellPartTimeSelectGuideBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewBinding.rvTags.apply {
                layoutManager = GridLayoutManager(
                    viewBinding.root.context,
                    3,
                    GridLayoutManager.VERTICAL,
                    false,
                )
                adapter = PartTimeSelectGuideAdapter()
                addItemDecoration(
                    SimpleSpaceDecoration(
                        topHeight = 0,
                        bottomHeight = 0,
                        leftRightWidth = 12.dp,
                        lineSpacing = 16.dp
                    )
                )
                // This handler is set once per created holder. Each step returns false, leaving
                // the click unhandled, when the tag is not a guide bean, the adapter is not the
                // guide adapter, or the position has no item.
                attachOnItemClickListener { recyclerView, position, _ ->
                    val partTimeSelectGuideEntity =
                        recyclerView.tag as? PartTimeSelectGuideBean
                            ?: return@attachOnItemClickListener false
                    val partTimeSelectGuideAdapter =
                        recyclerView.adapter as? PartTimeSelectGuideAdapter
                            ?: return@attachOnItemClickListener false
                    val itemData =
                        partTimeSelectGuideAdapter.getItemSafely(position)
                            ?: return@attachOnItemClickListener false
                    // A tag with no id is the "more" entry. It only forwards to the listener and
                    // leaves the selection unchanged.
                    if (itemData.id == null) {
                        _listener?.onSelectMorePartTimeWork()
                    } else {
                        val partTimeSelected: MutableList<WorkTypeDto> =
                            partTimeSelectGuideEntity.selected
                        // Selection is matched by id rather than by object identity, so removeAll
                        // drops every entry that has that id.
                        if (partTimeSelected.any { it.id == itemData.id }) {
                            partTimeSelectGuideEntity.selected.removeAll { it.id == itemData.id }
                        } else {
                            partTimeSelectGuideEntity.selected.add(itemData)
                        }
                        partTimeSelectGuideAdapter.resetSelected(partTimeSelectGuideEntity.selected)
                        // Notifications add the header count to the data index. For example, with
                        // one header and the bean at index 3, item 4 is refreshed. The bounds
                        // check skips the update if the bean is no longer in the list.
                        val indexOf = data.indexOf(partTimeSelectGuideEntity)
                        if (indexOf >= 0 && indexOf < data.size && headerLayoutCount + indexOf < itemCount) {
                            notifyItemChanged(
                                headerLayoutCount + indexOf,
                                PAYLOAD_PART_TIME_WORK_GUIDE_SELECT_CHANGE
                            )
                        }
                    }
                    true
                }
            }
            return ViewBindingHolder(viewBinding)
        }
        return super.onCreateViewBindingHolder(parent, viewType)
    }

    override fun handleViewData(
        holder: ViewBindingHolder<ViewBinding>,
        itemData: WorkListEntity
    ) {
        // The base binding runs first for every row. The guide binding is added on top only when
        // both the binding and the entity are guide types.
        super.handleViewData(holder, itemData)
        val viewBinding = holder.viewBinding
        if (viewBinding is WorkCellPartTimeSelectGuideBinding &&
            itemData is PartTimeSelectGuideBean
        ) {
            bindPartTimeSelectGuide(viewBinding, itemData)
        }
    }

    override fun convert(
        holder: ViewBindingHolder<ViewBinding>,
        item: WorkListEntity,
        payloads: List<Any>
    ) {
        val viewBinding = holder.viewBinding
        // The guide payload only updates the confirm button's enabled state and does not call the
        // base convert. The button is enabled once at least one type is selected.
        if (payloads.contains(PAYLOAD_PART_TIME_WORK_GUIDE_SELECT_CHANGE) &&
            item is PartTimeSelectGuideBean &&
            viewBinding is WorkCellPartTimeSelectGuideBinding
        ) {
            viewBinding.btOk.isEnabled = !item.selected.isEmpty()
        } else if (payloads.contains("payload_deplete_free_contact")) {
            val binding = holder.viewBinding as? WorkRecycleItemWorkListBinding ?: return
            super.convert(holder, item, payloads)
            changPartTimeJobLayout(binding)
        } else {
            super.convert(holder, item, payloads)
        }
    }

    override fun setExtendLayout(
        viewBinding: WorkRecycleItemWorkListBinding,
        entity: WorkListEntity,
        position: Int
    ) {
        changPartTimeJobLayout(viewBinding)
        viewBinding.txtPublishTime.isVisible = false
        val layoutParams = viewBinding.llTopIcon.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // Only position 0 gets a 4dp top margin on the top icon row. The params are assigned
            // back so the change takes effect.
            layoutParams.topMargin = if (position == 0) {
                DisplayUtils.dp2px(mActivity, 4)
            } else {
                0
            }
            viewBinding.llTopIcon.layoutParams = layoutParams
        }
    }

    override fun setItemMargin(
        binding: WorkRecycleItemWorkListBinding,
        marginStart: Int,
        marginEnd: Int
    ) {
        // The margins passed in are ignored, and every row uses 8 on both sides.
        super.setItemMargin(binding, 8, 8)
    }

    /**
     * 绑定兼职筛选引导条目。
     */
    private fun bindPartTimeSelectGuide(
        binding: WorkCellPartTimeSelectGuideBinding,
        bean: PartTimeSelectGuideBean,
    ) {
        // A show_modal event is logged on every bind of the guide cell, so rebinding the same cell
        // logs it again.
        MeerkatElder.onEvent("show_modal") { }
        binding.ibClose.setOnClickListener {
            MeerkatElder.onEvent("click_button") { }
            _listener?.onPartTimeClose()
        }
        val adapter = binding.rvTags.adapter as? PartTimeSelectGuideAdapter
        adapter?.submitList(bean.options)
        adapter?.resetSelected(bean.selected)
        // The click handler set up in onCreateViewBindingHolder reads this tag back to find the
        // bean it should change.
        binding.rvTags.tag = bean
        binding.btOk.isEnabled = !bean.selected.isEmpty()
        binding.btOk.setOnClickListener {
            MeerkatElder.onEvent("click_button") { }
            // The listener receives a copy of the selection, so later toggles do not change the
            // list it was given.
            _listener?.onPartTimeWorkSelected(selected = bean.selected.toList())
        }
    }

    /**
     * Callbacks for the guide cell. The adapter reaches them only through the nullable listener,
     * so with no listener these actions do nothing beyond logging and local selection changes.
     */
    interface OnAdapterEventListener {
        /**
         * 用户关闭了兼职工作引导
         */
        fun onPartTimeClose()

        /**
         * 选择其它工作类型
         */
        fun onSelectMorePartTimeWork()

        /**
         * 兼职类型选择成功
         */
        fun onPartTimeWorkSelected(selected: List<WorkTypeDto>)
    }
}
