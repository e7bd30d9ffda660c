/*
 * Shows a date on six WheelViews (year, month, day, hour, minute, second) whose look and
 * visibility come from PickerOptions. The year wheel's index is an offset from the start year, and
 * the month index equals Calendar's zero-based month. setPickerOptions rebuilds the adapters and
 * keeps the current selection. setDate clamps a time and turns every wheel. Each user turn runs
 * onWheelChanged, which refills the days, pulls an out-of-range time back and tells the listener.
 */
package com.jz.pickerview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jz.pickerview.R
import com.jz.pickerview.configure.PickerOptions
import com.jz.pickerview.wheelview.NumericWheelAdapter
import com.jz.pickerview.wheelview.WheelView
import java.util.Calendar

/**
 * The wheels of a date (year, month, day, and hour, minute, second when the options show them).
 * The days follow the month; a date outside the range or before the lower limit is moved into it.
 */
class DatePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val wheels: List<WheelView>
    private var options = PickerOptions()
    private val labels = listOf(R.string.pickerview_year, R.string.pickerview_month, R.string.pickerview_day,
        R.string.pickerview_hours, R.string.pickerview_minutes, R.string.pickerview_seconds)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_datepicker, this, true)
        wheels = listOf(R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_min, R.id.wheel_second)
            .map { findViewById(it) }
        wheels.forEachIndexed { i, wheel ->
            wheel.setLabel(context.getString(labels[i]))
            wheel.setOnItemSelectedListener { onWheelChanged() }
        }
        setPickerOptions(options)
        setDate(Calendar.getInstance())
    }

    fun setPickerOptions(pickerOptions: PickerOptions?) {
        // The current selection is read before the options are swapped, but only once the year
        // wheel has an adapter; during init it is null, so the clock time is used.
        val selected = selectedTime.takeIf { wheels[0].adapter != null }
        options = pickerOptions ?: PickerOptions()
        wheels.forEachIndexed { i, wheel ->
            wheel.visibility = if (options.type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            wheel.isCyclic = options.cyclic
            wheel.itemsVisibleCount = options.itemsVisibleCount
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier)
            wheel.setAlphaGradient(options.isAlphaGradient)
            // A null label keeps the string resource set in init.
            options.labels.getOrNull(i)?.let { wheel.setLabel(it) }
        }
        if (options.bgColor != 0) setBackgroundColor(options.bgColor)
        options.padding?.let { setPadding(it[0], it[1], it[2], it[3]) }
        // With the default range 1900..2100 this gives 201 items, and index 0 is 1900.
        wheels[0].adapter = NumericWheelAdapter(start().get(Calendar.YEAR), end().get(Calendar.YEAR))
        wheels[1].adapter = NumericWheelAdapter(1, 12)
        wheels[3].adapter = NumericWheelAdapter(0, 23)
        wheels[4].adapter = NumericWheelAdapter(0, 59)
        wheels[5].adapter = NumericWheelAdapter(0, 59)
        setDate(Calendar.getInstance().apply { timeInMillis = selected ?: System.currentTimeMillis() })
    }

    /** Turns the wheels to [calendar] (kept inside the range and the lower limit). */
    fun setDate(calendar: Calendar) {
        // The lower limit is applied before the range, so the range wins when the limit lies past
        // the end.
        val time = calendar.timeInMillis.coerceAtLeast(options.selectTimeLowerLimit)
            .coerceIn(start().timeInMillis, end().timeInMillis)
        val c = Calendar.getInstance().apply { timeInMillis = time }
        wheels[0].currentItem = c.get(Calendar.YEAR) - start().get(Calendar.YEAR)
        wheels[1].currentItem = c.get(Calendar.MONTH)
        // Days are refilled for the new year and month before the day index is set; otherwise day
        // 31 would be clamped to the old month's length.
        fillDays()
        wheels[2].currentItem = c.get(Calendar.DAY_OF_MONTH) - 1
        wheels[3].currentItem = c.get(Calendar.HOUR_OF_DAY)
        wheels[4].currentItem = c.get(Calendar.MINUTE)
        wheels[5].currentItem = c.get(Calendar.SECOND)
    }

    /** The date the wheels show, in milliseconds (hidden wheels count as 0). */
    val selectedTime: Long
        get() = Calendar.getInstance().apply {
            // clear() zeroes the milliseconds and the unset fields, so the result is exact to the
            // second.
            clear()
            set(value(0), value(1) - 1, value(2), shown(3), shown(4), shown(5))
        }.timeInMillis

    /**
     * Falls back to 1 when a wheel has no value, so Calendar.set still gets a valid year, month (1
     * - 1 = 0) and day.
     */
    private fun value(i: Int) = wheels[i].currentItemValue as? Int ?: 1
    /**
     * Hidden time wheels count as 0, so a date-only picker yields midnight.
     */
    private fun shown(i: Int) = if (wheels[i].visibility == View.VISIBLE) wheels[i].currentItemValue as? Int ?: 0 else 0

    private fun fillDays() {
        // The length of the selected month: February 2024 gives 29 and February 2023 gives 28.
        val days = Calendar.getInstance().apply { clear(); set(value(0), value(1) - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val day = wheels[2].currentItem
        wheels[2].adapter = NumericWheelAdapter(1, days)
        // setCurrentItem clamps the old index, so day 31 (index 30) becomes 30 after switching to
        // a 30-day month.
        wheels[2].currentItem = day
    }

    private fun onWheelChanged() {
        fillDays()
        val time = selectedTime
        // setDate turns the wheels back without firing onWheelChanged again, because
        // setCurrentItem never notifies.
        if (time < options.selectTimeLowerLimit || time < start().timeInMillis || time > end().timeInMillis) setDate(Calendar.getInstance().apply { timeInMillis = time })
        // selectedTime is read again because setDate may have moved the wheels.
        options.timeSelectChangeListener?.onTimeSelectChanged(selectedTime)
    }

    /**
     * When unset, a new default Calendar is built on each call.
     */
    private fun start() = options.startDate ?: Calendar.getInstance().apply { clear(); set(1900, 0, 1) }
    private fun end() = options.endDate ?: Calendar.getInstance().apply { clear(); set(2100, 11, 31, 23, 59, 59) }
}
