/*
 * Collects date-picker settings in one PickerOptions through chained setters, each returning the
 * builder through apply. build hands back that same options object, not a copy, so setter calls
 * made after build still change what the picker was given.
 */
package com.jz.pickerview.builder

import android.content.Context
import com.jz.pickerview.configure.PickerOptions
import com.jz.pickerview.listener.OnTimeSelectChangeListener
import java.util.Calendar

/** Builds the options of a date picker (a view or dialog applies them with setPickerOptions). */
class DatePickerBuilder(private val context: Context) {
    private val options = PickerOptions()

    /** Which wheels show, from year on (six at most; missing ones are hidden). */
    fun setType(type: BooleanArray) = apply { options.type = BooleanArray(6) { type.getOrElse(it) { false } } }

    fun setItemVisibleCount(count: Int) = apply { options.itemsVisibleCount = count }

    fun isAlphaGradient(alphaGradient: Boolean) = apply { options.isAlphaGradient = alphaGradient }

    fun isCyclic(cyclic: Boolean) = apply { options.cyclic = cyclic }

    fun setLineSpacingMultiplier(multiplier: Float) = apply { options.lineSpacingMultiplier = multiplier }

    /**
     * Either bound may be null, and DatePickerView then uses 1900-01-01 or 2100-12-31 23:59:59.
     */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply { options.startDate = startDate; options.endDate = endDate }

    /**
     * Milliseconds since the epoch; DatePickerView moves any earlier date up to this time.
     */
    fun setSelectTimeLowerLimit(millis: Long) = apply { options.selectTimeLowerLimit = millis }

    fun setTimeSelectChangeListener(listener: OnTimeSelectChangeListener) = apply { options.timeSelectChangeListener = listener }

    /** The units after the year, month and day values. */
    fun setLabel(year: String?, month: String?, day: String?) = apply { options.labels[0] = year; options.labels[1] = month; options.labels[2] = day }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = apply { options.padding = intArrayOf(left, top, right, bottom) }

    fun setBgColor(color: Int) = apply { options.bgColor = color }

    fun setDividerType(type: com.jz.pickerview.wheelview.WheelView.DividerType) = apply { options.dividerType = type }

    fun setDividerColor(color: Int) = apply { options.dividerColor = color }

    fun setContentTextSize(size: Int) = apply { options.textSizeContent = size }

    fun setTextColorCenter(color: Int) = apply { options.textColorCenter = color }

    fun setTextColorOut(color: Int) = apply { options.textColorOut = color }

    fun build(): PickerOptions = options
}
