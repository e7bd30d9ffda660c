/*
 * Shows a list of skill certificates in which each row displays a name and toggles selection when
 * tapped. The holder inflates the row binding by calling its static inflate method through
 * reflection. Selection is kept in each bean's isCheck field, not in the views, so rebinding
 * restores it.
 */
package com.torlanex.workimpl.ui.publishrecruit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemJobSkillCertificateItemBinding

class SelectJobSkillCertificateAdapter : CommonViewBindingAdapter<JobSkillCertificateBean, WorkItemJobSkillCertificateItemBinding>() {

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkItemJobSkillCertificateItemBinding> {
        // The last argument is false so the inflater does not attach the row; the RecyclerView
        // adds it itself.
        return ViewBindingHolder(
            WorkItemJobSkillCertificateItemBinding::class.java.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            ).invoke(
                WorkItemJobSkillCertificateItemBinding::class.java,
                LayoutInflater.from(parent.context),
                parent,
                false
            ) as WorkItemJobSkillCertificateItemBinding
        )
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkItemJobSkillCertificateItemBinding>, itemData: JobSkillCertificateBean) {
        holder.viewBinding.apply {
            tvSkillName.text = itemData.name
            // The selected state follows isCheck, so the row's styling matches the data after any
            // rebind.
            tvSkillName.isSelected = itemData.isCheck
            root.setOnClickListener {
                itemData.isCheck = !itemData.isCheck
                // The position is looked up from the bean when clicked instead of being captured
                // at bind time, so it stays correct after the list shifts.
                notifyItemChanged(getItemPosition(itemData))
            }
        }
    }

}
