/*
 * Binds a grid of 13 rows, each with four TextViews filled from
 * CalendarDayUtils.getCurrentDiffWeeks(12 - row), and keeps one selected cell as a row index plus
 * an index within the row. Each bind styles every cell as selected, current week, future or past.
 * It also attaches a click handler that moves the selection, refreshes the affected rows and then
 * tells selectListener. Both indexes start at 0, so the first cell of row 0 is selected until a
 * click.
 */
package com.jz.common.widget.calendar.week

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.jz.common.R
import com.jz.common.databinding.CommonRecyclerviewWeekBinding
import com.jz.common.widget.calendar.CalendarDayUtils

class WeekCalendarAdapter(val context: Context) :
    RecyclerView.Adapter<WeekCalendarAdapter.WeekdayViewHolder>() {
    /**
     * Called after every accepted click, once the selection indexes are updated and the refresh
     * has been requested.
     */
    var selectListener: SelectListener? = null

    var groupIndexSelect = 0 //行索引

    var childIndexSelect = 0 //行内索引

    interface SelectListener {
        fun onSelect()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WeekdayViewHolder {
        val binding = CommonRecyclerviewWeekBinding.inflate(LayoutInflater.from(context), parent, false)
        return WeekdayViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: WeekdayViewHolder,
        groupIndex: Int
    ) {
        //获取该行包含的周
        val listWeekData: List<WeekBean> =
            CalendarDayUtils.getCurrentDiffWeeks(12 - groupIndex)
        for ((index, v) in holder.listView.withIndex()) {
            val dayBean: WeekBean = listWeekData[index]
            // The branches are checked in order, so the selected cell keeps the filled style even
            // when it is the current week or a past week, and it is enabled either way.
            when {
                groupIndexSelect == groupIndex && childIndexSelect == index -> {
                    //选中的周
                    v.isEnabled = true
                    v.setBackgroundResource(R.drawable.common_bg_fill_them_circle)
                    v.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_light_1))
                }
                dayBean.toWeek == 0 -> {
                    //本周
                    v.isEnabled = true
                    v.setBackgroundResource(R.drawable.common_bg_fill_them_opacity12_circle)
                    v.setTextColor(ContextCompat.getColor(context, R.color.scaffold_primary))
                }
                dayBean.toWeek > 0 -> {
                    //未来
                    v.isEnabled = true
                    v.background = null
                    v.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_2))
                }
                dayBean.toWeek < 0 -> {
                    //过去
                    v.isEnabled = false
                    v.background = null
                    v.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
                }
            }
            v.setOnClickListener {
                Tracker.onClick(it)
                var isNotifyData = false
                // Changing rows needs a full refresh so the previously selected row is redrawn
                // without its highlight; staying in the same row redraws only that row. Example:
                // with the selection in row 3, a click in row 5 refreshes all 13 rows.
                if (groupIndexSelect != groupIndex) {
                    isNotifyData = true
                }
                groupIndexSelect = groupIndex
                childIndexSelect = index
                if (isNotifyData) {
                    notifyDataSetChanged()
                } else {
                    notifyItemChanged(groupIndex)
                }
                selectListener?.onSelect()
            }
        }
    }

    override fun getItemCount(): Int {
        return 13
    }

    class WeekdayViewHolder(val binding: CommonRecyclerviewWeekBinding) : RecyclerView.ViewHolder(binding.root) {

        val listView: List<TextView> = listOf(binding.tvDayTxt1, binding.tvDayTxt2, binding.tvDayTxt3, binding.tvDayTxt4)

    }
}
