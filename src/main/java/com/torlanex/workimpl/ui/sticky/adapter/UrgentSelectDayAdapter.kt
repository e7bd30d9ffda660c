/*
 * Shows the day options as selectable tags and keeps one of them checked after each tap. Tapping a
 * plain option clears every check flag, puts the add entry (isAdd) back to dayValue 0 and its
 * default label, checks the tapped option, reports the new selection and redraws. Tapping the add
 * entry opens StickyWorkerSelectDayDialog with the current selection. The dialog's callback copies
 * the chosen name and dayValue into the add entry and checks it. The check flags in the shared
 * data list are the only selection state, and findSelectCurrentBean reads them back.
 */
package com.torlanex.workimpl.ui.sticky.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Supplier
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.sticky.dialog.StickyWorkerSelectDayDialog
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkUrgentDayItemBinding

/**
 * describe ：置顶选择天数的适配器
 */
class UrgentSelectDayAdapter(private val activity: Activity, dataList: List<UrgentSelectDayBean>)
    : CommonViewBindingAdapter<UrgentSelectDayBean, WorkUrgentDayItemBinding>(dataList) {
    /**
     * Called with the first checked bean after each selection change; it gets null if no item ends
     * up checked, such as when the list has no add entry.
     */
    var onItemSelectClickListener: ((UrgentSelectDayBean?) -> Unit)? = null


    override fun handleViewData(holder: ViewBindingHolder<WorkUrgentDayItemBinding>,
                                itemData: UrgentSelectDayBean) {

        holder.viewBinding.tvTagText.setText(itemData.name)
        // The item's check flag becomes the view's selected state, so checks changed elsewhere
        // show only after a notify.
        holder.viewBinding.tvTagText.isSelected = itemData.check
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            // The add entry is never checked here; only the dialog callback in selectMoreDay
            // checks it.
            if (itemData.isAdd) {
//                去选择其他时间
                selectMoreDay()
            } else {
                // Tapping an item that is already checked does nothing: the listener is not called
                // and nothing is redrawn.
                if (!itemData.check) {
                    for (bean in data) {
                        //恢复之前变更
                        if(bean.isAdd){
                            // This undoes an earlier dialog pick. For example, an add entry
                            // showing a chosen option with dayValue 30 goes back to 0 and the
                            // default label once a plain option is tapped.
                            bean.dayValue=0
                            bean.name="更长时间"
                        }
                        bean.check = false
                    }
                    itemData.check = true
                    //实时更新对应的选中Item
                    onItemSelectClickListener?.invoke(findSelectCurrentBean())
                    // A full refresh is needed because any row's check flag, and the add entry's
                    // label, may have changed.
                    notifyDataSetChanged()
                }
            }
        }
    }


    private fun selectMoreDay() {
        // The current selection is passed so the dialog can mark the matching option; it may be
        // null.
        val selectBean = findSelectCurrentBean()
        val workerSelectDayDialog = StickyWorkerSelectDayDialog.Builder<Any>(Supplier { StickyWorkerSelectDayDialog(activity) })
                .setSelectData(selectBean)
                .setSelectDataCallBack { currentBean: UrgentSelectDayBean? ->
                    if (null != currentBean) {
                        // All flags are cleared first so that only the add entries end up checked.
                        for (bean in data) {
                            bean.check = false
                        }

                        // Every isAdd entry, not just the first, takes the chosen option's name
                        // and dayValue.
                        for (bean in data) {
                            if (!bean.isAdd)
                                continue
                            bean.check = true
                            bean.name = currentBean.name
                            bean.dayValue = currentBean.dayValue
                        }
                        onItemSelectClickListener?.invoke(findSelectCurrentBean())
                        notifyDataSetChanged()
                    }
                }.build() as StickyWorkerSelectDayDialog
        workerSelectDayDialog.show()
    }

    /**
     * Scans in list order and returns the first checked bean, or null when none is checked.
     */
    private fun findSelectCurrentBean(): UrgentSelectDayBean? {
        for (urgentSelectDayBean in data)
            if (urgentSelectDayBean.check)
                return urgentSelectDayBean

        return null
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkUrgentDayItemBinding> {
        // Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) through
        // reflection, with attachToRoot false because the RecyclerView attaches the row itself.
        return ViewBindingHolder(WorkUrgentDayItemBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(WorkUrgentDayItemBinding::class.java, LayoutInflater.from(parent.context), parent, false) as WorkUrgentDayItemBinding)
    }

}
