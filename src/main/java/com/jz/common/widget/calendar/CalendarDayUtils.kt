package com.jz.common.widget.calendar

import com.jz.common.widget.calendar.month.MonthBean
import com.jz.common.widget.calendar.week.WeekBean
import java.util.Calendar

/**
 * The calendar pickers' data, counted from today: the days of a week (Monday first), rows of
 * four weeks, and the months of the three month pages. Offsets count forward from now; what lies
 * before today comes out negative and more than a year ahead is flagged.
 */
object CalendarDayUtils {

    /** The seven days (Monday to Sunday) of the week [diffWeeks] weeks after this one. */
    fun getCurrentDiffWeek(diffWeeks: Int): List<DayBean> {
        val today = startOfDay(Calendar.getInstance())
        val yearAhead = (today.clone() as Calendar).apply { add(Calendar.YEAR, 1) }
        val day = mondayOf(today).apply { add(Calendar.WEEK_OF_YEAR, diffWeeks) }
        return List(7) {
            val bean = DayBean(
                day.timeInMillis,
                day.get(Calendar.DAY_OF_MONTH),
                daysBetween(today, day),
                day.after(yearAhead)
            )
            day.add(Calendar.DAY_OF_MONTH, 1)
            bean
        }
    }

    /** The four weeks of row [diffRows] ahead: weeks diffRows*4 to diffRows*4+3 after this one. */
    fun getCurrentDiffWeeks(diffRows: Int): List<WeekBean> {
        val monday = mondayOf(startOfDay(Calendar.getInstance()))
        return List(4) {
            val toWeek = diffRows * 4 + it
            val start = (monday.clone() as Calendar).apply { add(Calendar.WEEK_OF_YEAR, toWeek) }
            val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 6) }
            WeekBean(start.timeInMillis, end.timeInMillis, toWeek)
        }
    }

    /**
     * The 18 months of the month pages, six a page: the last page holds this month and the five
     * after it, the page before it the next six, the first page the six after those.
     */
    fun getDateForMonthPageSize(): List<MonthBean> {
        val now = Calendar.getInstance()
        return (0 until 3).flatMap { page ->
            (0 until 6).map { column ->
                val toMonth = (2 - page) * 6 + column
                val month = (now.clone() as Calendar).apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.MONTH, toMonth)
                }
                MonthBean(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, toMonth, toMonth > 12)
            }
        }
    }

    private fun startOfDay(c: Calendar): Calendar = c.apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun mondayOf(day: Calendar): Calendar = (day.clone() as Calendar).apply {
        add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
    }

    private fun daysBetween(from: Calendar, to: Calendar): Int =
        Math.round((to.timeInMillis - from.timeInMillis) / 86_400_000.0).toInt()
}

/** A day of the day picker: its date, day of month, days from today, and whether it is over a year ahead. */
class DayBean(val time: Long, val day: Int, val toDay: Int, val moreThanOneYear: Boolean)
