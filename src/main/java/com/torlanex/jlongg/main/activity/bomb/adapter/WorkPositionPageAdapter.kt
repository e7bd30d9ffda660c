/*
 * Copies the given recruitments into its own list and binds each into a MyRecruitViewHolder.
 * setNewData replaces and redraws everything, and every bind passes the callbacks set beforehand.
 */
package com.torlanex.jlongg.main.activity.bomb.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.bean.MyRecruitItemBean
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.torlanex.workimpl.ui.myrecruit.MyRecruitViewHolder

/** The mass-messaged recruitments of the group bomb page, one "my recruitments" card a page (without its bomb button). */
class WorkPositionPageAdapter(private val context: Context) : RecyclerView.Adapter<MyRecruitViewHolder>() {
    private val items = ArrayList<MyRecruitItemBean>()
    /**
     * Read at bind time, so rows bound before this is set get null until they are bound again.
     */
    private var callbacks: WorkTopCardPublishedCallbacks? = null

    fun setOnItemUpdateClickListener(callbacks: WorkTopCardPublishedCallbacks) {
        this.callbacks = callbacks
    }

    fun setNewData(list: List<MyRecruitItemBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Null for any position outside the list, such as -1 (RecyclerView.NO_POSITION).
     */
    fun getItemSafe(position: Int): MyRecruitItemBean? = items.getOrNull(position)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyRecruitViewHolder(LayoutInflater.from(context).inflate(R.layout.work_item_my_recruit, parent, false).apply {
            // Overrides the inflated params so that each card fills the list's width, whatever the
            // layout file's root says.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: MyRecruitViewHolder, position: Int) {
        holder.setData(items[position], callbacks, bypassBomb = true)
    }
}
