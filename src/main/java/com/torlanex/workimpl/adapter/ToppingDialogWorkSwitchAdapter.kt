/*
 * Lists the given JobListBean items, ticking the one whose pid equals currentPid, and can add one
 * footer view after them. A tap on a row sets currentPid, whose setter redraws every row so the
 * tick moves. The footer is view type 1 at position list.size and is never bound.
 */
package com.torlanex.workimpl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.sticky.JobListBean

/** The user's recruitments on the top recruitment's switch sheet: a tap picks one ([currentPid]); a footer closes the list. */
class ToppingDialogWorkSwitchAdapter(private val list: MutableList<JobListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at -1, so no row is ticked unless an item's pid is -1.
     */
    var currentPid: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var footer: View? = null

    fun setFooterView(view: View) {
        footer = view
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (position == list.size) 1 else 0

    override fun getItemCount() = list.size + if (footer != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view can have only one parent, so the footer is detached from any earlier parent
        // before the holder takes it.
        val view = if (viewType == 1) footer!!.also { (it.parent as? ViewGroup)?.removeView(it) }
        else LayoutInflater.from(parent.context).inflate(R.layout.work_item_topping_dialog_work_switch, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer keeps its own content; only list rows are bound.
        if (getItemViewType(position) == 1) return
        val item = list[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_city).text = item.city_name
        view.findViewById<ImageView>(R.id.iv_check).setImageResource(
            if (item.pid == currentPid) R.drawable.work_ic_top_recruitment_pay_way_selected_22dp
            else R.drawable.work_ic_top_recruitment_pay_way_unselected_22dp
        )
        view.setOnClickListener { currentPid = item.pid }
    }
}
