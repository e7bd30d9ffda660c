package com.jz.pickerview.configure

import com.jz.pickerview.listener.OnTimeSelectChangeListener
import java.util.Calendar

/** How a date picker looks and what it may choose (see DatePickerBuilder). */
class PickerOptions {
    /** Which wheels show: year, month, day, hour, minute, second. */
    var type: BooleanArray = booleanArrayOf(true, true, true, false, false, false)
    var itemsVisibleCount: Int = 7
    var isAlphaGradient: Boolean = false
    var cyclic: Boolean = false
    var lineSpacingMultiplier: Float = 2.0f
    /** The first and last dates the wheels offer (null: 1900 and 2100). */
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    /** No time before this (milliseconds; 0: none) can be chosen. */
    var selectTimeLowerLimit: Long = 0
    var timeSelectChangeListener: OnTimeSelectChangeListener? = null
}
