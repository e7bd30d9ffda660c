/*
 * Takes lists through ListAdapter's submitList, which diffs them with DIFF off the main thread.
 * Each entry is bound to one square: the add entry shows "+" and any other shows the last two
 * characters of the name.
 */
package com.torlanex.jlongg.account.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.databinding.ItemContactsCubeBinding
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

/** The picked people as small squares (the name's last two characters); the entry of uid "-999" is the add button "+". */
class ContactsCubeAdapter : ListAdapter<TaxJgjAddrList, ContactsCubeAdapter.Holder>(DIFF) {
    class Holder(val binding: ItemContactsCubeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemContactsCubeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val name = item.real_name.orEmpty()
        /**
         * takeLast(2) keeps a shorter name whole: "王小明" gives "小明", "李" stays "李", and a null name
         * shows empty.
         */
        holder.binding.tvName.text = if (item.uid == ADD_UID) "+" else name.takeLast(2)
    }

    companion object {
        private const val ADD_UID = "-999"
        private val DIFF = object : DiffUtil.ItemCallback<TaxJgjAddrList>() {
            // Same entry means the same object, or a matching uid and telephone, where two nulls
            // match. Only a changed real_name redraws a square, as the name is all it shows.
            override fun areItemsTheSame(oldItem: TaxJgjAddrList, newItem: TaxJgjAddrList) =
                oldItem === newItem || (oldItem.uid == newItem.uid && oldItem.telephone == newItem.telephone)
            override fun areContentsTheSame(oldItem: TaxJgjAddrList, newItem: TaxJgjAddrList) =
                oldItem.real_name == newItem.real_name
        }
    }
}
