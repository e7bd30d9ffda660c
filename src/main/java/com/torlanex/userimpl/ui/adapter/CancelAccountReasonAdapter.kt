/*
 * A flat list mixing group titles and checkbox rows. Each row's checked state lives on its own
 * bean, so the checked reasons can be read back from data.
 */
package com.torlanex.userimpl.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jz.userimpl.databinding.UserItemCancelAccountReasonBinding
import com.torlanex.userimpl.bean.CancellationReasonBean

/** The reasons for cancelling the account: group names ([CancellationReasonBean.isTitle]) and the reasons under them to check. */
class CancelAccountReasonAdapter(private val context: Context) : RecyclerView.Adapter<CancelAccountReasonAdapter.Holder>() {

    val data: MutableList<CancellationReasonBean> = mutableListOf()

    /**
     * A null list empties data. Nothing is redrawn here, so the caller must notify.
     */
    fun setData(list: List<CancellationReasonBean>?) {
        data.clear()
        list?.let { data.addAll(it) }
    }

    class Holder(val binding: UserItemCancelAccountReasonBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(UserItemCancelAccountReasonBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        // Every row holds both views; the title shows only the title and a reason row only the
        // checkbox.
        holder.binding.tvTitle.visibility = if (item.isTitle) View.VISIBLE else View.GONE
        holder.binding.cbReason.visibility = if (item.isTitle) View.GONE else View.VISIBLE
        holder.binding.tvTitle.text = item.name
        holder.binding.cbReason.text = item.name
        // The old listener is removed first so that setting isChecked on a recycled row does not
        // write into the item it showed before.
        holder.binding.cbReason.setOnCheckedChangeListener(null)
        holder.binding.cbReason.isChecked = item.isCheck
        // Every toggle goes straight into isCheck.
        holder.binding.cbReason.setOnCheckedChangeListener { _, isChecked -> item.isCheck = isChecked }
    }
}
