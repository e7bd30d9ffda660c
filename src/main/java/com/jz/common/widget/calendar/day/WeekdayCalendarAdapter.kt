/*
 * Pages through 53 week rows, each showing seven day numbers from
 * CalendarDayUtils.getCurrentDiffWeek, and keeps one selected day as a page index plus a column
 * index. onBindViewHolder styles each day from that selection and from the bean's toDay and
 * moreThanOneYear values, and enables or disables the matching click area. It also wires those
 * click areas to update the selection. A click rebinds either every page or only the current one,
 * then calls selectListener.onSelect. showIndex sets the selection from outside and redraws all
 * pages.
 */
package com.jz.common.widget.calendar.day

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bytedance.applog.tracker.Tracker
import com.jz.common.R
import com.jz.common.databinding.CommonRecyclerviewWeekdayBinding
import com.jz.common.widget.calendar.CalendarDayUtils

class WeekdayCalendarAdapter(val context: Context) : RecyclerView.Adapter<WeekdayCalendarAdapter.WeekdayViewHolder>() {
    /**
     * Page of the selected day, in 0..52. Together with childIndexSelect (column 0..6) it marks
     * the single highlighted cell.
     */
    var groupIndexSelect = 0
    var childIndexSelect = 0
    /**
     * When true, days flagged moreThanOneYear with a positive toDay stay clickable instead of
     * greyed out. It is read only while binding, so a change shows after the next notify.
     */
    var clickMoreYear = false
    var selectListener: SelectListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekdayViewHolder {
        return WeekdayViewHolder(CommonRecyclerviewWeekdayBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: WeekdayViewHolder, groupIndex: Int) {
        // Page 52 asks for a difference of 0 weeks and page 0 for 52. Each returned list is read
        // at indices 0..6, so it must hold at least seven entries.
        val currentDiffWeek = CalendarDayUtils.getCurrentDiffWeek(52 - groupIndex)
        holder.listView.forEachIndexed { index, itemView ->
            val calendarWeekBean = currentDiffWeek[index]
            itemView.text = calendarWeekBean.day.toString()
            // The selected cell wins over every toDay state. Enabling acts on the click container,
            // while styling acts on the text view.
            if (groupIndexSelect == groupIndex && childIndexSelect == index) {
                holder.listViewClick[index].isEnabled = true
                itemView.setBackgroundResource(R.drawable.common_bg_fill_them_circle)
                itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_light_1))
            } else{
                if (calendarWeekBean.toDay == 0){
                    holder.listViewClick[index].isEnabled = true
                    itemView.setBackgroundResource(R.drawable.common_bg_fill_them_opacity12_circle)
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_primary))

                }else if (calendarWeekBean.toDay > 0){
                    // A positive toDay is greyed and disabled only when it is flagged
                    // moreThanOneYear while clickMoreYear is false.
                    if (!clickMoreYear && calendarWeekBean.moreThanOneYear){
                        holder.listViewClick[index].isEnabled = false
                        itemView.background= null
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
                    }else{
                        holder.listViewClick[index].isEnabled = true
                        itemView.background= null
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_2))
                    }

                }else if (calendarWeekBean.toDay < 0){
                    holder.listViewClick[index].isEnabled = false
                    itemView.background= null
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
                }
            }
        }
        holder.listViewClick.forEachIndexed { index, itemView ->
            itemView.setOnClickListener {
                Tracker.onClick(it)
                // Moving to another page needs a full refresh so the old page drops its highlight.
                // Staying on the same page only rebinds that page.
                val groupItem = groupIndexSelect != groupIndex
                this.groupIndexSelect = groupIndex
                this.childIndexSelect = index
                if (groupItem) {
                    notifyDataSetChanged()
                } else {
                    notifyItemChanged(groupIndex)
                }
                // Fires after the indices change and the notify, so the listener reads the new
                // groupIndexSelect and childIndexSelect.
                selectListener?.onSelect()
            }
        }
    }

    override fun getItemCount(): Int {
        // The page count is fixed, giving positions 0..52 to match the 52 - groupIndex offset used
        // in binding.
        return 53
    }

    class WeekdayViewHolder(val binding: CommonRecyclerviewWeekdayBinding) : ViewHolder(binding.root) {
        val listView = listOf(binding.tvDayTxt1, binding.tvDayTxt2, binding.tvDayTxt3, binding.tvDayTxt4, binding.tvDayTxt5, binding.tvDayTxt6, binding.tvDayTxt7)
        val listViewClick: List<View> = listOf(binding.llClick1, binding.llClick2, binding.llClick3, binding.llClick4, binding.llClick5, binding.llClick6, binding.llClick7)
    }

    /**
     * There is no range check. Values outside 0..52 or 0..6 match no cell, so nothing is
     * highlighted.
     */
    fun showIndex(groupIndexSelect: Int, childIndexSelect: Int) {
        this.groupIndexSelect = groupIndexSelect
        this.childIndexSelect = childIndexSelect
        notifyDataSetChanged()
    }

    interface SelectListener {
        fun onSelect()
    }
}
