/*
 * Lists job rows from a list the page owns and, once setFooterView has run, one extra footer row
 * at the end. The footer is a single LinearLayout reused by every footer holder, so it is detached
 * from its old parent whenever a new footer holder is created. The page toggles the footer's
 * visibility itself. Before setFooterView runs, the item count is just list.size.
 */
package com.torlanex.jlongg.new_base_ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordMoreJobBean
import com.jz.scaffold.refresh.common.CommonRefreshAdapter

/**
 * The rows of another user's recruitments, read from the page's own [list] (the page changes it in
 * place), then one footer row holding the view given to [setFooterView] (hidden until the page shows it).
 */
class ContactRecordMoreJobAdapter(private val list: List<ContactRecordMoreJobBean.ListDTO>) :
    CommonRefreshAdapter<ContactRecordMoreJobBean.ListDTO, RecyclerView.ViewHolder>() {

    /**
     * Reading it before setFooterView runs throws, as with any unset lateinit property.
     */
    lateinit var footerLayout: LinearLayout
        private set

    fun setFooterView(view: View) {
        // Each call wraps the new view in a fresh hidden box and replaces any earlier footer.
        footerLayout = LinearLayout(view.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            visibility = View.GONE
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size + if (::footerLayout.isInitialized) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < list.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 1) footerLayout.also { (it.parent as? ViewGroup)?.removeView(it) }
        else LayoutInflater.from(parent.context).inflate(R.layout.item_contact_record_more_job, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding, since their content is the page's own view.
        if (position >= list.size) return
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tv_job_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_job_detail).text = item.detail
        holder.itemView.findViewById<TextView>(R.id.tv_job_address).apply {
            text = item.address
            visibility = if (item.address.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
