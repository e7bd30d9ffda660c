package com.torlanex.workimpl.ui.interactive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.attachOnItemClickListener

/**
 * A paged list of the interactions page: its items, an empty view while it has none, and the
 * watermark footer under the last page.
 */
abstract class InteractiveListAdapter<T>(protected val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val data = mutableListOf<T>()
    private var emptyView: View? = null
    private var waterTips: (() -> Unit)? = null

    /** Holds the footer views (the watermark), null until one is added. */
    var footerLayout: LinearLayout? = null
        private set

    @get:LayoutRes
    protected abstract val itemLayout: Int

    protected abstract fun bind(itemView: View, item: T)

    /** A tap on an item, once [setOnItemClickListener] was called. */
    protected open fun onItemClick(item: T) {}

    fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    fun addNewDataList(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun addData(list: List<T>?) {
        if (list.isNullOrEmpty()) return
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        notifyDataSetChanged()
    }

    fun removeEmptyView() {
        if (emptyView == null) return
        emptyView = null
        notifyDataSetChanged()
    }

    /** Called when the watermark footer is added (to word its tip). */
    fun setWaterTips(block: () -> Unit) {
        waterTips = block
    }

    fun setOnItemClickListener(recyclerView: RecyclerView) {
        recyclerView.attachOnItemClickListener { _, position, _ ->
            if (!showsEmpty()) data.getOrNull(position)?.let { onItemClick(it) }
            true
        }
    }

    /**
     * Adds the watermark footer once the last page is in: a later page of fewer than 20 items, or
     * a first page of 5 to 19 items (a first page always drops an earlier footer). A full page of 20 may
     * have more after it.
     */
    fun addPublicityWatermarkFooterView(rv: RecyclerView, page: Int, dataSize: Int = -1) {
        if (page == 1 && footerLayout != null) {
            footerLayout = null
            notifyDataSetChanged()
        }
        if (data.isEmpty() || dataSize == 20) return
        if (page >= 2 && dataSize in 0 until 20) {
            if (footerLayout == null) addWatermark()
            return
        }
        if (page == 1 && dataSize in 5 until 20) {
            footerLayout = null
            addWatermark()
        }
    }

    private fun addWatermark() {
        footerLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(PublicityWatermarkView(activity))
        }
        notifyDataSetChanged()
        waterTips?.invoke()
    }

    private fun showsEmpty() = data.isEmpty() && emptyView != null

    override fun getItemCount(): Int = if (showsEmpty()) 1 else data.size + (if (footerLayout != null) 1 else 0)

    override fun getItemViewType(position: Int): Int = when {
        showsEmpty() -> TYPE_EMPTY
        position >= data.size -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_EMPTY -> emptyView!!
            TYPE_FOOTER -> footerLayout!!
            else -> return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)) {}
        }
        (view.parent as? ViewGroup)?.removeView(view)
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM) bind(holder.itemView, data[position])
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_EMPTY = 1
        const val TYPE_FOOTER = 2
    }
}
