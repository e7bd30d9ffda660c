/*
 * Holds nullable contacts and a search key set by the page. submitData replaces the list and
 * submitHighlight replaces the key, and each redraws every row. Binding colours the key's first
 * match in the name and in the phone. getItem and getPositionByItem let the page and the letter
 * header decoration look rows up without reaching the list.
 */
package com.torlanex.jlongg.account.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.databinding.ItemSelectableContactsBinding
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

/**
 * Contacts to pick from: name and phone (the search key highlighted), a check mark for the picked
 * ones (is_select) and "已添加" for those that may not be picked again (is_clickable false).
 */
class SelectableContactsAdapter : RecyclerView.Adapter<SelectableContactsAdapter.Holder>() {
    class Holder(val binding: ItemSelectableContactsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Entries may be null; for such a row onBindViewHolder returns without touching its views.
     */
    private val items = ArrayList<TaxJgjAddrList?>()
    private var highlight: String? = null

    fun submitData(list: List<TaxJgjAddrList?>?) {
        items.clear()
        // A null list leaves the adapter empty.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun submitHighlight(key: String?) {
        highlight = key
        notifyDataSetChanged()
    }

    fun getItem(position: Int): TaxJgjAddrList? = items.getOrNull(position)

    /** Where [item] (or the contact with its phone) stands; -1 when it is not listed. */
    fun getPositionByItem(item: TaxJgjAddrList?): Int {
        if (item == null) return -1
        // The same object matches first, otherwise a matching phone does. An item with a null or
        // empty phone is found only as itself, while a copy with the same phone finds the listed
        // contact.
        return items.indexOfFirst { it === item || (!item.telephone.isNullOrEmpty() && it?.telephone == item.telephone) }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSelectableContactsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position] ?: return
        val b = holder.binding
        b.tvName.text = mark(item.real_name)
        b.tvPhone.text = mark(item.telephone)
        // A contact that may not be picked shows checked and disabled whatever is_select says,
        // next to the "已添加" label.
        b.cbSelect.isChecked = item.is_select || !item.is_clickable
        b.cbSelect.isEnabled = item.is_clickable
        b.tvAdded.visibility = if (item.is_clickable) android.view.View.GONE else android.view.View.VISIBLE
    }

    private fun mark(text: String?): CharSequence {
        val value = text.orEmpty()
        val key = highlight
        if (key.isNullOrEmpty()) return value
        // Only the first occurrence is coloured, and the match is case-sensitive: key "13" in
        // "1381313" colours characters 0 and 1.
        val start = value.indexOf(key)
        if (start < 0) return value
        return SpannableString(value).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#FF5A1F")), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
