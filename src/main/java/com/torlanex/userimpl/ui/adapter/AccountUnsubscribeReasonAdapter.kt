/*
 * Nested lists. Each outer row creates its inner adapter once, together with its holder, and each
 * bind only swaps that adapter's list. data is replaced or changed from outside, and nothing here
 * redraws, so the caller must notify.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.userimpl.databinding.UserItemUnsubscribeReasonBinding
import com.torlanex.userimpl.bean.CancellationReasonList

/** The groups of reasons for cancelling the account: each group's name over its reasons to check. */
class AccountUnsubscribeReasonAdapter : RecyclerView.Adapter<AccountUnsubscribeReasonAdapter.Holder>() {

    var data: MutableList<CancellationReasonList> = mutableListOf()

    class Holder(val binding: UserItemUnsubscribeReasonBinding) : RecyclerView.ViewHolder(binding.root) {
        // One inner adapter per holder, kept while the holder is recycled.
        internal val details = AccountUnsubscribeReasonDetailAdapter()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(UserItemUnsubscribeReasonBinding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
            binding.rvReasonDetail.layoutManager = LinearLayoutManager(parent.context)
            binding.rvReasonDetail.adapter = details
        }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val group = data[position]
        holder.binding.tvReasonTitle.text = group.name
        // Replaces the inner list, so a recycled row shows only this group's reasons.
        holder.details.setNewDataList(group.list)
    }
}
