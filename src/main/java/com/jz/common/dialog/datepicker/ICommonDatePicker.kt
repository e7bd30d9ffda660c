package com.jz.common.dialog.datepicker

import com.jz.pickerview.configure.PickerOptions
import java.util.Calendar

/** A date picker to configure, show and close (CommonDatePickerDialog); each setter returns the picker for chaining. */
interface ICommonDatePicker {
    fun setPickDateText(millisecond: Long)

    /** Shows the picker on [millisecond] (null: now). */
    fun onShowNow(millisecond: Long? = null)

    fun onDismiss()

    fun setTitle(title: String?): ICommonDatePicker

    fun setLeftText(leftText: String?): ICommonDatePicker

    fun setRightText(rightText: String?): ICommonDatePicker

    fun setPickerTimeLowerLimit(timeLowerLimit: Long): ICommonDatePicker

    fun setPickerRangDate(startDate: Calendar?, endDate: Calendar): ICommonDatePicker

    fun setPickerOptions(pickerOptions: PickerOptions): ICommonDatePicker

    fun addOnCompleteListener(completeCallback: (Long) -> Unit): ICommonDatePicker

    fun addOnCancelListener(cancelCallback: () -> Unit): ICommonDatePicker

    /** Whether choosing a date also closes the picker. */
    fun setOnCompleteDismiss(completeDismiss: Boolean): ICommonDatePicker

    fun hideTvPickDate(): ICommonDatePicker

    fun setPickerViewMarginTop(marginTop: Int): ICommonDatePicker
}
