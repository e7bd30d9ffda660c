/*
 * Adapts a record list plus any number of footer views into one RecyclerView. Positions below
 * data.size are record rows, and the rest are footers in the order they were added. Each footer
 * gets its own view type, and its holder is a bare LinearLayout; onBindViewHolder moves the footer
 * view into it after detaching it from any earlier parent. Record rows share one layout: the base
 * binds name, title, time and taps, then hands the row to bindMore for subclasses. Taps do nothing
 * useful until the page sets the contact helper and the activity.
 */
package com.torlanex.jlongg.new_base_ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactHelper
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.torlanex.jlongg.R
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean.ContactRecordDataBean

/**
 * The rows of a contact record list, read from the page's own [data] (the page changes it in place
 * and tells the adapter), then the footer views. A row names the other side, the recruitment and
 * when and how they were in touch; "联系" contacts the other side again through the page's contact
 * helper (a recruitment's side about the recruitment, else the worker), a tap on a valid
 * recruitment opens its detail.
 */
abstract class ContactRecordAdapter(
    val data: MutableList<ContactRecordDataBean>,
    activity: Activity? = null,
) : com.jz.scaffold.refresh.common.CommonRefreshAdapter<ContactRecordDataBean, RecyclerView.ViewHolder>() {

    /**
     * Null until setContactHelper runs; while it is null, the contact button does nothing.
     */
    protected var mContactHelper: IContactHelper? = null
    /**
     * Needed to open a recruitment's detail; while it is null, row taps are ignored.
     */
    private var mActivity: Activity? = activity
    private val footers = mutableListOf<View>()

    val footerLayoutCount: Int get() = footers.size

    fun setContactHelper(helper: IContactHelper?) {
        mContactHelper = helper
    }

    fun setActivity(activity: Activity?) {
        mActivity = activity
    }

    /**
     * Replaces the shared list's contents in place, so the page's reference stays valid; a null
     * list just clears it.
     */
    fun setNewData(list: List<ContactRecordDataBean>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footers.add(view)
        notifyDataSetChanged()
    }

    fun removeFooterView(view: View) {
        // Refreshes only when the view really was one of the footers.
        if (footers.remove(view)) notifyDataSetChanged()
    }

    fun removeAllFooterView() {
        if (footers.isEmpty()) return
        footers.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size + footers.size

    /**
     * Record rows are type 0, and footer i is type 1 + i. For example, with 5 records, position 6
     * is type 2, the second footer, so each footer keeps its own holder.
     */
    override fun getItemViewType(position: Int): Int = if (position < data.size) 0 else 1 + position - data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact_record, parent, false)
        } else {
            LinearLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= data.size) {
            val box = holder.itemView as LinearLayout
            val footer = footers[position - data.size]
            // A view can have only one parent, so the box is emptied and the footer is taken off
            // whatever box held it before it goes into this one.
            box.removeAllViews()
            (footer.parent as? ViewGroup)?.removeView(footer)
            box.addView(footer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return
        }
        val item = data[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = item.name.orEmpty()
        view.findViewById<TextView>(R.id.tv_title).apply {
            // An invalid recruitment keeps its title with a marker appended; a null or empty title
            // hides the line altogether.
            text = if (item.is_job_invalid()) "${item.title.orEmpty()}（已失效）" else item.title.orEmpty()
            visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Joins the time and the way of contact with two spaces and drops an empty time; time
        // "10:30" with contact_type 1 gives "10:30  电话联系".
        view.findViewById<TextView>(R.id.tv_time).text = listOf(item.time.orEmpty(), if (item.contact_type == 1) "电话联系" else "聊一聊")
            .filter { it.isNotEmpty() }.joinToString("  ")
        view.findViewById<TextView>(R.id.tv_contact).setOnClickListener {
            Tracker.onClick(it)
            contactAgain(item)
        }
        view.setOnClickListener {
            Tracker.onClick(it)
            val page = mActivity
            // Only a recruitment's side with a pid above 0 and a still-valid job opens the detail
            // page, and only once an activity is set.
            if (item.identity == 1 && item.pid > 0 && !item.is_job_invalid() && page != null) {
                WorkARouteNavigationUtil.navigationWorkDetailActivity(page, item.pid.toString())
            }
        }
        bindMore(view, item, position)
    }

    /** What a subclass shows besides the common row. */
    protected open fun bindMore(view: View, item: ContactRecordDataBean, position: Int) {
        // Hidden here, so the button shows only where a subclass's bindMore turns it on.
        view.findViewById<TextView>(R.id.tv_evaluate).visibility = View.GONE
    }

    private fun contactAgain(item: ContactRecordDataBean) {
        // Same test as the row tap but without the validity check, so a record whose job is
        // invalid is still contacted as a recruitment.
        val aboutJob = item.identity == 1 && item.pid > 0
        // The result of contactParams is processed only when both the helper and that result are
        // non-null.
        mContactHelper?.contactParams(
            if (aboutJob) ContactCategoryEnum.RECRUITMENT else ContactCategoryEnum.RESUME,
            if (item.contact_type == 1) ContactTypeEnum.CALL else ContactTypeEnum.CHAT,
            ContactConfigParamsBean().apply {
                pid = item.pid
                uid = item.uid
            }
        )?.process()
    }
}
