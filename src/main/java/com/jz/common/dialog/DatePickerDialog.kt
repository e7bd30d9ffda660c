/*
 * Shows a bottom-sheet dialog with a year-month-day picker and a label that mirrors the picked
 * date. Creating the dialog inflates the binding, builds default picker options and wires the
 * cancel and complete buttons. showNow then shows it and applies the starting date, and each
 * scroll change rewrites the label through showPickDate. The complete button hands the picker's
 * selected timestamp to the registered callback but leaves the dialog open.
 */
package com.jz.common.dialog

import android.content.Context
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.R
import com.jz.common.databinding.CommonDialogDatePickerBinding
import com.jz.pickerview.builder.DatePickerBuilder
import com.jz.pickerview.configure.PickerOptions
import java.util.Calendar

@Deprecated(message = "请使用CommonDatePickerDialog")
class DatePickerDialog(context: Context) : BottomSheetDialog(context, R.style.CommonDatePickerBottomSheetDialog) {

    /**
     * Stays null until onCreate runs, so any member that reaches the views through it does nothing
     * before the dialog is first shown.
     */
    private var mViewBinding: CommonDialogDatePickerBinding? = null

    /**
     * 完成回调
     */
    private var completeCallback: ((dateTimestamp: Long) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonDialogDatePickerBinding.inflate(layoutInflater).run {
            mViewBinding = this
            setContentView(root)
            initData()
            initView()
        }

    }


    private fun initData() {
        // The three true flags show the year, month and day columns; 7 visible items means three
        // above and three below the centred selection.
        DatePickerBuilder(context)
            //年月日的显示与否
            .setType(booleanArrayOf(true, true, true))
            //设置屏幕最多显示的item数量（上下3中间1）
            .setItemVisibleCount(7)
            //设置 上下字体是否渐变效果
            .isAlphaGradient(true)
            //设置选中回调
            .setTimeSelectChangeListener {
                LogProxy.instance().i(TAG, "changeTime: $it")
                showPickDate(it)
            }.build().run {
                mViewBinding?.viewDatePicker?.setPickerOptions(this)
            }
    }

    private fun initView() {
        mViewBinding?.tvCancel?.setOnClickListener {
            dismiss()
        }

        mViewBinding?.tvComplete?.setOnClickListener {
            // Falls back to 0 only when the binding or picker is absent.
            val selectedTime = mViewBinding?.viewDatePicker?.selectedTime ?: 0L
            LogProxy.instance().i(TAG, "selectedTime: $selectedTime")
            completeCallback?.invoke(selectedTime)
        }
    }

    private fun showPickDate(millisecond: Long) {
        mViewBinding?.tvPickDate?.text = DateUtils.long2String("yyyy-MM-dd",millisecond)
    }

    /**
     * 设置默认选中的日期
     * @param millisecond 指定默认选中的时间，millisecond为时间戳，如果不传或者小于等于0，则默认选中当前时间；
     */
    private fun setLastSelectTime(millisecond: Long? = null) {
        // A null or non-positive value, for example 0, leaves the calendar at the current time; a
        // positive timestamp replaces it.
        val calendar = Calendar.getInstance().apply {
            //需要默认设置的时间
            if (millisecond != null && millisecond > 0) {
                timeInMillis = millisecond
            }
        }
        mViewBinding?.viewDatePicker?.setDate(calendar)
        showPickDate(calendar.timeInMillis)
    }

    /**
     * 显示弹窗，
     * @param millisecond 指定默认选中的时间，millisecond为时间戳，如果不传，则默认选中当前时间；
     */
    fun showNow(millisecond: Long? = null) {
        // show must come first, because it triggers onCreate, which creates the binding that
        // setLastSelectTime writes into.
        super.show()
        setLastSelectTime(millisecond)
    }

    /**
     * 添加自定义
     */
    fun setPickerOptions(pickerOptions: PickerOptions) {
        // Replaces the defaults built in initData, but only once the dialog has been created.
        mViewBinding?.viewDatePicker?.setPickerOptions(pickerOptions)
    }

    /**
     * 监听完成回调，点击弹窗的选项，使用当前选中的时间
     */
    fun addOnCompleteListenerCallback(completeCallback: ((dateTimestamp: Long) -> Unit)) {
        this.completeCallback = completeCallback
    }

    companion object {
        const val TAG = "DatePickerDialog"
    }

}
