/*
 * Shows a list of tag values as single-line, centered text chips that are built in code, and
 * tracks which of them are selected. Selection lives in a list of ids kept apart from the item
 * list. submitSelected replaces that list and flip toggles one id; both then post a payload-only
 * change for the affected rows. The payload bind overload then reapplies just the selected state
 * instead of rebinding the text. getSelected maps ids back to items in currentList, so selected
 * ids with no matching item are kept but never returned.
 */
package com.torlanex.workimpl.ui.adapter

import android.text.TextUtils
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagValueDto
import com.jz.scaffold.getDp
import com.jz.workimpl.R

class LicensesSelectorAdapter :
    ListAdapter<WorkTypeTagValueDto, LicensesSelectorAdapter.LicensesSelectorViewHolder>(object :
        DiffUtil.ItemCallback<WorkTypeTagValueDto>() {
        override fun areItemsTheSame(
            oldItem: WorkTypeTagValueDto,
            newItem: WorkTypeTagValueDto
        ): Boolean {
            // Rows are matched by id, so a reordered list moves rows instead of rebinding them.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: WorkTypeTagValueDto,
            newItem: WorkTypeTagValueDto
        ): Boolean {
            // Only the name is compared, since it is the only field drawn; selection is not part
            // of the diff and is refreshed through the payload instead.
            return oldItem.name == newItem.name
        }
    }) {

    //选中的 id
    private val _selectedId = ArrayList<Long>()

    class LicensesSelectorViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LicensesSelectorViewHolder {
        val view = AppCompatTextView(parent.context).apply {
            setTextSize(COMPLEX_UNIT_SP, 14F)
            setTextColor(
                ContextCompat.getColorStateList(
                    parent.context, R.color.scaffold_csl_dark3_selected_primary
                )
            )
            setBackgroundResource(R.drawable.work_bgs_licenses_selector_item)
            setPadding(getDp(8), getDp(4), getDp(8), getDp(4))
            gravity = Gravity.CENTER
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            // Both the TextView and the View minimum height are set, so the 36dp floor holds on
            // either measuring path.
            minHeight = getDp(36)
            minimumHeight = getDp(36)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return LicensesSelectorViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: LicensesSelectorViewHolder, position: Int) {
        val dto = getItem(position)
        (holder.itemView as TextView).text = dto.name
        renderingSelectStatus(holder, dto)
    }

    override fun onBindViewHolder(
        holder: LicensesSelectorViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            val dto = getItem(position)
            // Any other payload falls through to super, which does a full bind.
            if (payloads.contains(PAYLOAD_SELECT_CHANGE)) {
                renderingSelectStatus(holder, dto)
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * 渲染选择状态
     */
    private fun renderingSelectStatus(
        holder: LicensesSelectorViewHolder,
        item: WorkTypeTagValueDto
    ) {
        // The selected state lets the color state list and background resources switch their look.
        holder.itemView.isSelected =
            _selectedId.any { item.id == it }
    }


    /**
     * 全量替换选中 id，并按差异刷新
     */
    fun submitSelected(ids: Collection<Long>) {
        // The old ids are copied before clearing. For example, going from {1,2} to {2,3} notifies
        // the rows of ids 1 and 3 but not 2.
        val oldSet = _selectedId.toSet()
        _selectedId.clear()
        _selectedId.addAll(ids)
        // 遍历当前列表，对改变选中状态的项做局部刷新
        currentList.forEachIndexed { index, item ->
            val was = item.id in oldSet
            val isNow = item.id in _selectedId
            if (was != isNow) {
                notifyItemChanged(index, PAYLOAD_SELECT_CHANGE)
            }
        }
    }

    /**
     * 翻转某个 id 的选中状态
     */
    fun flip(id: Long) {
        // remove returns false when the id is absent, so the id is added instead. A duplicated id
        // loses only one copy.
        if (!_selectedId.remove(id)) {
            _selectedId.add(id)
        }
        // An id with no row still toggles its selection but redraws nothing.
        currentList.forEachIndexed { index, item ->
            if (item.id == id) notifyItemChanged(index, PAYLOAD_SELECT_CHANGE)
        }
    }

    /** 取当前选中的实体 */
    fun getSelected(): List<WorkTypeTagValueDto> {
        // The result follows list order, not the order of selection.
        return currentList.filter { it.id in _selectedId }
    }

    companion object {
        private const val PAYLOAD_SELECT_CHANGE = "payload_select_change"

    }
}
