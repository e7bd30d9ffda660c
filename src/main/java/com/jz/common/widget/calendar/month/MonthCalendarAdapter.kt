/*
 * Pages through three rows of six months, read from one flat list returned by
 * CalendarDayUtils.getDateForMonthPageSize, and keeps the selected month as a page index plus a
 * column index. On construction the selection goes to the last page, in the column of an entry
 * whose toMonthLimit is zero. Binding labels each cell with the month number followed by 月, then
 * styles and enables it from the selection, toMonthLimit and moreThanOneYear. A click updates the
 * selection, rebinds, and calls selectListener.onSelect.
 */
package com.jz.common.widget.calendar.month

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bytedance.applog.tracker.Tracker
import com.jz.common.R
import com.jz.common.databinding.CommonRecyclerviewMonthBinding
import com.jz.common.widget.calendar.CalendarDayUtils

class MonthCalendarAdapter(val context: Context) : RecyclerView.Adapter<MonthCalendarAdapter.WeekdayViewHolder>() {
    var groupIndexSelect = 0
    var childIndexSelect = 0
    var clickMoreYear = false

    /**
     * This must be declared before init, which reads it. It needs at least 18 entries, since
     * binding indexes up to 2 * 6 + 5 = 17.
     */
    var currentDiffMonth: List<MonthBean> = CalendarDayUtils.getDateForMonthPageSize()

    init {
        // itemCount is the fixed 3, so the last page, index 2, starts selected.
        groupIndexSelect = itemCount - 1
        // Sets only the column: a zero entry at flat index 15 gives childIndexSelect 15 % 6 = 3.
        // If several entries match, the last one wins.
        currentDiffMonth.forEachIndexed { index, item ->
            if (item.toMonthLimit == 0) childIndexSelect = index % 6
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekdayViewHolder {
        return WeekdayViewHolder(CommonRecyclerviewMonthBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: WeekdayViewHolder, groupIndex: Int) {
        holder.listView.forEachIndexed { index, itemView ->
            val calendarWeekBean = currentDiffMonth[groupIndex * 6 + index]
            itemView.text = calendarWeekBean.month.toString() + "月"
            if (groupIndexSelect == groupIndex && childIndexSelect == index) {
                itemView.isEnabled = true
                itemView.setBackgroundResource(R.drawable.common_bg_fill_them_circle)
                itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_light_1))
            } else{
                if (calendarWeekBean.toMonthLimit == 0){
                    itemView.isEnabled = true
                    itemView.setBackgroundResource(R.drawable.common_bg_fill_them_opacity12_circle)
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_primary))
                }else if (calendarWeekBean.toMonthLimit > 0){
                    // A positive toMonthLimit is greyed and disabled only when it is flagged
                    // moreThanOneYear while clickMoreYear is false.
                    if (!clickMoreYear && calendarWeekBean.moreThanOneYear){
                        itemView.isEnabled = false
                        itemView.background= null
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))

                    }else{
                        itemView.isEnabled = true
                        itemView.background= null
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_2))
                    }
                }else if (calendarWeekBean.toMonthLimit < 0){
                    itemView.isEnabled = false
                    itemView.background= null
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
                }

            }

            // The listener sits on the text view itself, so a disabled cell ignores taps. It is
            // reassigned on every bind with that page's groupIndex.
            itemView.setOnClickListener {
                Tracker.onClick(it)
                // Changing page needs a full refresh to clear the old page's highlight. Otherwise
                // only this page is rebound.
                val groupItem = this.groupIndexSelect != groupIndex
                this.groupIndexSelect = groupIndex
                this.childIndexSelect = index
                if (groupItem) {
                    notifyDataSetChanged()
                } else {
                    notifyItemChanged(groupIndex)
                }
                selectListener?.onSelect()
            }
        }
    }

    override fun getItemCount(): Int {
        // Three pages of six cells cover the 18 entries the month list must supply.
        return 3 // 3 页
    }

    class WeekdayViewHolder(val binding: CommonRecyclerviewMonthBinding) : ViewHolder(binding.root) {
        val listView = listOf(binding.tvDayTxt1, binding.tvDayTxt2, binding.tvDayTxt3, binding.tvDayTxt4, binding.tvDayTxt5, binding.tvDayTxt6)
    }

    var selectListener: SelectListener? = null

    interface SelectListener {
        fun onSelect()
    }
}
