package com.torlanex.workimpl.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import com.jz.basic.tools.ThemeUtils
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorTagBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The tag selector's specialties of one work type, the picked ones marked. */
open class WorkTypeSelectorLevel3AdapterOld : ListAdapter<WorkTypeDto, BindingHolder<WorkItemWorkTypeSelectorTagBinding>>(WorkTypeDtoDiff) {
    private var selected: Set<WorkTypeDto> = emptySet()

    public override fun getItem(position: Int): WorkTypeDto? = currentList.getOrNull(position)

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorTagBinding>, position: Int) {
        val item = getItem(position) ?: return
        val picked = item in selected
        holder.binding.tvTitle.text = item.name
        holder.binding.tvTitle.isSelected = picked
        holder.binding.tvTitle.setTextColor(if (picked) ThemeUtils.getThemeColor(holder.itemView.context, R.attr.colorPrimary)
                                            else ContextCompat.getColor(holder.itemView.context, R.color.scaffold_fg_dark_2))
    }
}
