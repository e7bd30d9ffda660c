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
    /** The units after the values of each wheel (year, month, day …); null keeps none. */
    var labels: Array<String?> = arrayOfNulls(6)
    /** Padding of the picker (left, top, right, bottom), its background colour (0: none). */
    var padding: IntArray? = null
    var bgColor: Int = 0
    var dividerType: com.jz.pickerview.wheelview.WheelView.DividerType = com.jz.pickerview.wheelview.WheelView.DividerType.FILL
    var dividerColor: Int = 0
    var textSizeContent: Int = 0
    var textColorCenter: Int = 0
    var textColorOut: Int = 0
}
