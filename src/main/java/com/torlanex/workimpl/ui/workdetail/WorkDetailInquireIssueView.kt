/*
 * Shows suggested questions on the work detail page as a two-column grid. setData swaps in a fresh
 * adapter and shows or hides the view. Each tap is logged as a click event and then passed to the
 * listener. When the listener returns true, the item is removed and the view hides once no items
 * remain.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.jz.album.utils.GridSpacingItemDecoration
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.workimpl.databinding.WorkLayoutDetailInquireIssueBinding
import com.jz.workimpl.databinding.WorkLayoutDetailInquireIssueItemBinding

/**
 * A null defStyleAttr falls back to 0 before reaching FrameLayout.
 */
class WorkDetailInquireIssueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0) :
    FrameLayout(context, attrs, defStyleAttr ?: 0) {
    /**
     * Although lazy, init reads it at once, so the layout is inflated and attached to this view
     * during construction.
     */
    private val mViewBinding: WorkLayoutDetailInquireIssueBinding by lazy {
        WorkLayoutDetailInquireIssueBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private var clickItemListener: ((WorkDetailInquireRepo, Int, View) -> Boolean)? = null

    /**
     * The view starts hidden. Only the layout editor preview fills in four sample questions and
     * shows it.
     */
    init {
        visibility = GONE
        mViewBinding.rvInquireIssue.layoutManager = GridLayoutManager(context, 2)
        mViewBinding.rvInquireIssue.addItemDecoration(GridSpacingItemDecoration(2, 10.dp, false))
        if (isInEditMode) {
            setData(
                mutableListOf(
                    WorkDetailInquireRepo(itemName = "具体做啥工作？"),
                    WorkDetailInquireRepo(itemName = "没经验可以吗？"),
                    WorkDetailInquireRepo(itemName = "有技能要求吗？"),
                    WorkDetailInquireRepo(itemName = "具体做啥工作？")
                )
            )
            visibility = VISIBLE
        }
        // Items are looked up with getItemOrNull, so a tap on a position the adapter no longer
        // holds does nothing.
        mViewBinding.rvInquireIssue.attachOnItemClickListener { _, position, view ->
            (mViewBinding.rvInquireIssue.adapter as? ItemAdapter)?.getItemOrNull(position)
                ?.let {
                    // The click event is sent before the listener runs, so taps the listener does
                    // not consume are logged too.
                    AppMarKEventUtil.initialize()
                        .clickButton(getMarkMap(position))

                    // With no listener set, the result is null, which counts as not consumed and
                    // leaves the item in place.
                    val consumer = (clickItemListener?.invoke(it, position, view) == true)
                    if (consumer) {
                        (mViewBinding.rvInquireIssue.adapter as? ItemAdapter)?.removeAt(position)
                        // For example, with one item left, a consumed tap removes it, itemCount
                        // becomes 0 and the view turns GONE.
                        visibility = if (mViewBinding.rvInquireIssue.adapter?.itemCount == 0) GONE else VISIBLE
                    }
                }
            false
        }
    }

    /**
     * Builds the click-tracking map from the public info keyed by the item's shown name, plus
     * item_id. item_id becomes 0L when no item exists at position.
     */
    private fun getMarkMap(position: Int): MeerkatMap {
        val item = (mViewBinding.rvInquireIssue.adapter as? ItemAdapter)?.getItem(position)
        return getPublicInfoMap(item?.showItemName() ?: "").apply {
            this["item_id"] = item?.id ?: 0L
        }

    }

    /**
     * 设置询问的问题点击监听器，参数说明 [问 -> 点击的条目；条目下标；点击的view；是否消费事件，若消费就把该条目移除-[removeAt(index)]]
     */
    fun setItemClickListener(listener: ((repo: WorkDetailInquireRepo, itemPosition: Int, clickView: View) -> Boolean)? = null) {
        clickItemListener = listener
    }

    /**
     * Each call builds a new adapter, so items removed by earlier taps come back if the same list
     * is passed again. A null or empty list hides the view.
     */
    fun setData(list: List<WorkDetailInquireRepo>? = null) {
        visibility = if (list.isNullOrEmpty()) GONE else VISIBLE
        mViewBinding.rvInquireIssue.adapter = ItemAdapter().apply { addNewDataList(list) }
    }

    private class ItemAdapter : CommonViewBindingAdapter<WorkDetailInquireRepo, WorkLayoutDetailInquireIssueItemBinding>() {
        /**
         * Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) with
         * attachToParent false, because the RecyclerView attaches item views itself.
         */
        override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkLayoutDetailInquireIssueItemBinding> {
            // 通过反射调用绑定类的 inflate 方法
            val binding = WorkLayoutDetailInquireIssueItemBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(
                    WorkLayoutDetailInquireIssueItemBinding::class.java,
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ) as WorkLayoutDetailInquireIssueItemBinding
            return ViewBindingHolder(binding)
        }

        /**
         * The title shows the same showItemName() text that getMarkMap sends as the tracking name.
         */
        override fun handleViewData(holder: ViewBindingHolder<WorkLayoutDetailInquireIssueItemBinding>, itemData: WorkDetailInquireRepo) {
            holder.viewBinding.tvItemTitle.text = itemData.showItemName()
        }
    }

}
