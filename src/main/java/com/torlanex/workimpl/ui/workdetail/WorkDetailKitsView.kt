/*
 * Shows up to four tip cards in a two-column grid on the work detail page. A lone card, or the
 * third of three, spans both columns and loads the wide feature image. Every other card loads the
 * short image. addData replaces listData, which the adapter reads directly, and showKits logs a
 * show event for each entry.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.common.bean.JobTrickBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.workimpl.R

/**
 * The layout manager must come from the XML attributes as a GridLayoutManager, because init casts
 * it without a check.
 */
class WorkDetailKitsView(context: Context, attrs: AttributeSet?) :
    RecyclerView(
        context,
        attrs
    ) {

    /**
     * This is the same list instance the adapter holds, so any change to it must be followed by an
     * adapter notify.
     */
    private val listData = ArrayList<JobTrickBean>()
    private val workKitsAdapter = WorkDetailKitsAdapter(listData)
    private var onKitsItemClickListener: ((JobTrickBean) -> Unit)? = null

    init {
        this.adapter = workKitsAdapter

        (this.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    listData.size == 1 -> 2
                    listData.size == 3 && position == 2 -> 2
                    else -> 1
                }
            }
        }

    }

    fun setOnItemClickListener(listener: (type: JobTrickBean) -> Unit) {
        this.onKitsItemClickListener = listener
    }

    /**
     * Replaces the whole contents with the given items rather than appending, then refreshes the
     * adapter.
     */
    fun addData(vararg type: JobTrickBean) {
        if (listData.isNotEmpty()) {
            listData.clear()
        }
        listData.addAll(type.asList())
        workKitsAdapter.notifyDataSetChanged()
    }

    /**
     * A null list clears the current tips; a non-null list replaces them and refreshes the
     * adapter.
     */
    fun addData(type: List<JobTrickBean>?) {
        if (listData.isNotEmpty()) {
            listData.clear()
        }
        if (type != null) {
            listData.addAll(type)
            workKitsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Logs one show_button event per entry in listData, including entries past the four that are
     * displayed.
     */
    fun showKits() {
        listData.forEach {
            AppMarKEventUtil.initialize().kitsWorkDetail("show_button", it.name, it.identify, it.id)
        }
    }

    inner class WorkDetailKitsAdapter(data: List<JobTrickBean>) :
        BaseQuickAdapter<JobTrickBean, BaseViewHolder>(R.layout.work_item_detail_kits_list, data) {
        /**
         * Caps display at four cards; for example, 6 tips show only the first 4.
         */
        override fun getItemCount(): Int {
            return if (listData.isNotEmpty()) {
                if (listData.size > 4) 4 else listData.size
            } else 0
        }

        override fun convert(helper: BaseViewHolder, item: JobTrickBean) {
            val clItem = helper.getView<ConstraintLayout>(R.id.cl_root_kits)
            val constraintSet = ConstraintSet()
            constraintSet.clone(clItem)
            val loadImageOption = ImageLoaderOption()
            loadImageOption.resFail = R.drawable.work_detail_card_8dp_bg

            // This uses the same condition as the span lookup, so full-width cells get the 326:70
            // ratio and feature icon. The "h," prefix makes height follow width.
            if (listData.size == 1 || (listData.size == 3 && helper.adapterPosition == 2)) {
                constraintSet.setDimensionRatio(R.id.iv_kits, "h,326:70")
                ImageLoaderProxy.instance()
                    .loadInto(
                        HandleLoadImageUtils.getLoadUrl(
                            item.icons?.feature
                        ), helper.getView<ImageView>(
                            R.id.iv_kits
                        ), loadImageOption
                    )
            } else {
                constraintSet.setDimensionRatio(R.id.iv_kits, "h,158:70")
                ImageLoaderProxy.instance()
                    .loadInto(
                        HandleLoadImageUtils.getLoadUrl(
                            item.icons?.short
                        ), helper.getView<ImageView>(
                            R.id.iv_kits
                        ),loadImageOption)
            }
            // The cloned constraints only take effect on the item layout once applied back.
            constraintSet.applyTo(clItem)


            // The listener is reset on every bind, so a recycled view reports the item it
            // currently shows.
            helper.itemView.setOnClickListener {
                onKitsItemClickListener?.invoke(item)
            }

        }
    }

    /**
     * Rebinds the existing cards in place without changing the item count. Does nothing when
     * listData is empty.
     */
    fun notifyDataSetChanged() {
        if (listData.isNotEmpty()) {
            workKitsAdapter.notifyItemRangeChanged(0, listData.size)
        }
    }

}
