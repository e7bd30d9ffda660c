/*
 * Shows a mixed list as plain TextViews made in code. Each RecruitmentDetailTitleBean is type 0 in
 * larger bold text, and everything else is type 1. submitList replaces the whole list and redraws
 * it.
 */
package com.torlanex.workimpl.adapter

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.dp
import com.torlanex.workimpl.bean.bean.RecruitmentDetailTitleBean
import com.torlanex.workimpl.bean.dto.resp.ResumeDto

/**
 * Who contacted one's own recruitment, under its detail: a title row ([RecruitmentDetailTitleBean])
 * and a row per worker ([ResumeDto]: name and work types).
 */
class UserWhoContactRecruitmentAdapter : RecyclerView.Adapter<UserWhoContactRecruitmentAdapter.Holder>() {

    private val items = mutableListOf<Any>()

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /** Shows [list] in place of the rows shown. */
    fun submitList(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Anything that is not a title gets the plain row, and onBindViewHolder gives items of unknown
     * types empty text.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is RecruitmentDetailTitleBean) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        if (viewType == 0) {
            textSize = 17f
            setTypeface(typeface, Typeface.BOLD)
        }
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A worker row is the name, two spaces, then the work type names joined with 、. A missing
        // name, or no named work types, drops that part; for example, only the name shows when
        // workTypes is null or empty.
        holder.textView.text = when (val item = items[position]) {
            is RecruitmentDetailTitleBean -> item.title
            is ResumeDto -> listOfNotNull(item.name, item.workTypes?.mapNotNull { it.name }?.joinToString("、")?.ifEmpty { null })
                .joinToString("  ")
            else -> ""
        }
    }
}
