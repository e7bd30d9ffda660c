/*
 * Shows one work type's specialties as tags, marking each one found in the selection that the
 * enclosing level-2 adapter pushes in before it submits the list.
 */
package com.torlanex.workimpl.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorTagBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The tag selector's specialties of one work type, the picked ones marked. */
open class WorkTypeSelectorLevel3AdapterOld : ListAdapter<WorkTypeDto, BindingHolder<WorkItemWorkTypeSelectorTagBinding>>(WorkTypeDtoDiff) {
    /**
     * Membership goes through `WorkTypeDto.equals`, so id, pid, level and name must all match.
     */
    private var selected: Set<WorkTypeDto> = emptySet()

    public override fun getItem(position: Int): WorkTypeDto? = currentList.getOrNull(position)

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        // Any tag's mark may have changed, so all of them are rebound.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorTagBinding>, position: Int) {
        val item = getItem(position) ?: return
        holder.binding.tvTitle.text = item.name
        // An entry with the same id but a different name does not count as picked here.
        markPicked(holder.binding.tvTitle, item in selected)
    }
}
