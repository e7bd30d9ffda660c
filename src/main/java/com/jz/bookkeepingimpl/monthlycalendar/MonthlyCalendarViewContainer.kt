/*
 * Builds the month grid in code on each setMonth call. It computes 42 day beans, tags each with a
 * MonthlyCalendarEnum state, and rebuilds the row views from them. Every day cell sends its own
 * bean to onDayClickListener.
 */
package com.jz.bookkeepingimpl.monthlycalendar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.bookkeepingimpl.bean.MonthlyCalendarBean
import com.jz.bookkeepingimpl.bean.MonthlyCalendarEnum
import java.util.Calendar
import java.util.Locale

/**
 * The record-work home's month calendar: a row of weekdays and six weeks from the Sunday on or
 * before the month's first day. Each day is a [MonthlyCalendarBean]; a tap hands it to the listener.
 */
class MonthlyCalendarViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Because this is a fun interface, Kotlin callers can pass a lambda.
     */
    fun interface OnDayClickListener {
        fun onDayClick(bean: MonthlyCalendarBean)
    }

    /**
     * While this is null, taps on days do nothing.
     */
    var onDayClickListener: OnDayClickListener? = null

    /** The days shown, six weeks of seven. */
    var days: List<MonthlyCalendarBean> = emptyList()
        /**
         * Only setMonth replaces the days.
         */
        private set

    init {
        orientation = VERTICAL
    }

    /** Shows [month] (1..12) of [year]; [clickDate] (yyyy-MM-dd) is the day picked, if any. */
    fun setMonth(year: Int, month: Int, clickDate: String?) {
        val today = format(Calendar.getInstance())
        val day = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        // DAY_OF_WEEK counts Sunday as 1. If the first of the month is a Wednesday (4), the date
        // moves back 3 days to Sunday. If it is a Sunday, it stays put.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK))
        // Always 42 cells, so the grid has six rows even when the month fits in five.
        days = (0 until 42).map {
            val date = format(day)
            // This is the difference in months from the shown month. For January, a day in
            // December of the year before gives (y-1)*12+11 - (y*12+0) = -1, which means
            // LAST_MONTH_DAYS.
            val shown = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - (year * 12 + month - 1)
            // Days outside the month are checked first, so only days of the shown month can be
            // CLICK_DATE or TODAY. A picked day that is also today shows as CLICK_DATE.
            val state = when {
                shown < 0 -> MonthlyCalendarEnum.LAST_MONTH_DAYS
                shown > 0 -> MonthlyCalendarEnum.NEXT_MONTH_DAYS
                date == clickDate -> MonthlyCalendarEnum.CLICK_DATE
                date == today -> MonthlyCalendarEnum.TODAY
                // Comparing strings works because the zero-padded yyyy-MM-dd form sorts in date
                // order.
                date > today -> MonthlyCalendarEnum.FUTURE_DAYS
                else -> MonthlyCalendarEnum.CURRENT_MONTH_DAYS
            }
            // The shared calendar only moves forward after this day is formatted, so the map must
            // keep this order.
            day.add(Calendar.DAY_OF_MONTH, 1)
            MonthlyCalendarBean(date, state)
        }
        render()
    }

    private fun render() {
        // Clears the old rows so that repeated setMonth calls don't stack grids.
        removeAllViews()
        addView(row(listOf("日", "一", "二", "三", "四", "五", "六").map { cell(it, Color.GRAY) }))
        days.chunked(7).forEach { week ->
            addView(row(week.map { bean ->
                cell(bean.dateTime.substring(8).trimStart('0'), colorOf(bean.monthlyCalendarEnum)).apply {
                    if (bean.monthlyCalendarEnum == MonthlyCalendarEnum.TODAY) setTypeface(typeface, Typeface.BOLD)
                    if (bean.monthlyCalendarEnum == MonthlyCalendarEnum.CLICK_DATE) setBackgroundColor(Color.rgb(0xD6, 0xE8, 0xFF))
                    setOnClickListener { onDayClickListener?.onDayClick(bean) }
                }
            }))
        }
    }

    private fun colorOf(state: MonthlyCalendarEnum) = when (state) {
        MonthlyCalendarEnum.TODAY -> Color.rgb(0x00, 0x66, 0xFF)
        MonthlyCalendarEnum.CURRENT_MONTH_DAYS, MonthlyCalendarEnum.CLICK_DATE -> Color.BLACK
        MonthlyCalendarEnum.FUTURE_DAYS -> Color.GRAY
        else -> Color.LTGRAY
    }

    private fun row(cells: List<TextView>) = LinearLayout(context).apply {
        cells.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }

    private fun cell(text: String, color: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(color)
        // 8 dp converted to pixels for the current density.
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }

    /**
     * Locale.US keeps ASCII digits, so the strings compare correctly with clickDate and today.
     */
    private fun format(c: Calendar) =
        String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
}
