/*
 * A bottom-sheet date picker that stores settings from chained setters and applies them when
 * onShowNow is called. The setters only write fields. onShowNow shows the dialog, which runs
 * onCreate to inflate the layout and wire the buttons. It then builds default picker options if
 * none were given, moves the wheel to the last selection and applies the texts. Complete sends the
 * wheel's selected milliseconds to its callback, while cancel calls its callback and then
 * dismisses.
 */
package com.jz.common.dialog.datepicker

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.R
import com.jz.common.databinding.CommonDialogDatePickerBinding
import com.jz.pickerview.builder.DatePickerBuilder
import com.jz.pickerview.configure.PickerOptions
import java.util.Calendar

class CommonDatePickerDialog(context: Context) :
    BottomSheetDialog(context, R.style.CommonDatePickerBottomSheetDialog), ICommonDatePicker {
    private var mViewBinding: CommonDialogDatePickerBinding? = null
    private var title: String? = null
    private var leftText: String? = null
    private var rightText: String? = null
    private var timeLowerLimit: Long? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    private var pickerOptions: PickerOptions? = null
    private var completeCallback: ((Long) -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    private var completeDismiss: Boolean? = null
    private var hideTvPictDate: Boolean = false
    private var pickerViewMarginTop: Int? = null

    //是否设置配置
    private var isAppliedConfig: Boolean = false

    /**
     * Dialog.show runs this only on the first show, so hideTvPickDate and setPickerViewMarginTop
     * must be called before the first onShowNow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = CommonDialogDatePickerBinding.inflate(layoutInflater)
        setContentView(mViewBinding!!.root)
        initView()
    }

    /**
     * Returns early when options were supplied or already built, so timeLowerLimit and the range
     * are read only when building the defaults; caller-supplied options are attached to the view
     * in applyConfig instead.
     */
    private fun initPickerOptionsDefaultConfig() {
        if (pickerOptions != null) {
            return
        }
        // Shows all three date columns; a null lower limit is passed as 0.
        pickerOptions = DatePickerBuilder(context)
            .setType(booleanArrayOf(true, true, true))
            .setItemVisibleCount(7)
            .isAlphaGradient(true)
            .setSelectTimeLowerLimit(timeLowerLimit ?: 0)
            .setRangDate(startDate, endDate)
            .setTimeSelectChangeListener { date ->
                showPickDate(date)
            }
            .build()
        mViewBinding?.viewDatePicker?.let {
            it.setPickerOptions(pickerOptions)
        }
    }

    private fun initView() {
        mViewBinding?.let {
            it.tvCancel?.setOnClickListener { view ->
                Tracker.onClick(view)
                cancelCallback?.invoke()
                this.dismiss()
            }
            it.tvComplete?.setOnClickListener { view ->
                Tracker.onClick(view)
                // Falls back to 0 if the binding or picker view is missing.
                val currentSelectedTime = mViewBinding?.viewDatePicker?.selectedTime ?: 0L
                completeCallback?.invoke(currentSelectedTime)
                // A null completeDismiss counts as false, so the dialog stays open unless
                // setOnCompleteDismiss(true) was called.
                if (true == completeDismiss) {
                    this.dismiss()
                }
            }
        }

        if (hideTvPictDate) {
            mViewBinding?.tvPickDate?.visibility = View.GONE
            mViewBinding?.viewLine?.visibility = View.GONE
        }

        // Zero or negative margins are ignored; the value is in dp and converted to pixels, e.g.
        // 16 becomes 16 times the screen density.
        pickerViewMarginTop?.takeIf {
            it > 0
        }?.let {
            //设置选择器顶部间距
            val layoutParams = mViewBinding?.viewDatePicker?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = DisplayUtils.dp2px(context, pickerViewMarginTop!!)
                mViewBinding?.viewDatePicker?.layoutParams = layoutParams
            }
        }
    }

    private fun showPickDate(millisecond: Long) {
        mViewBinding?.tvPickDate?.let {
            // Called from the wheel's change listener, so the label follows every scroll.
            it.text = DateUtils.long2String("yyyy-MM-dd", millisecond)
        }
    }

    /**
     * 初始化上次选择的时间
     *
     * @param millisecond 上次选择的时间
     */
    private fun setLastSelectTime(millisecond: Long? = null) {
        val selectedTime = Calendar.getInstance()
        // A null or non-positive value falls back to the current time, e.g. onShowNow(0) opens on
        // today.
        if (null != millisecond && millisecond > 0) {
            selectedTime.timeInMillis = millisecond
        }
        mViewBinding?.viewDatePicker?.let {
            it.setDate(selectedTime)
        }
        // Also sets the label directly, because setDate is not shown to fire the change listener.
        showPickDate(selectedTime.timeInMillis)
    }

    private fun applyConfig() {
        if (isAppliedConfig) return
        isAppliedConfig = true
        //设置配置
        pickerOptions?.let {
            mViewBinding?.viewDatePicker?.setPickerOptions(pickerOptions)
        }
        //设置标题
        title?.let {
            mViewBinding?.tvTitle?.text = title
        }
        //设置左按钮
        leftText?.let {
            mViewBinding?.tvCancel?.text = leftText
        }
        //设置右按钮
        rightText?.let {
            mViewBinding?.tvComplete?.text = rightText
        }
    }

    override fun setPickDateText(millisecond: Long) {
        showPickDate(millisecond)
    }

    override fun onShowNow(millisecond: Long?) {
        // show comes first so that onCreate has created the binding before the steps below use it.
        super.show()
        initPickerOptionsDefaultConfig()
        setLastSelectTime(millisecond)
        applyConfig()
    }

    override fun onDismiss() {
        this.dismiss()
    }

    override fun setTitle(title: String?): ICommonDatePicker {
        this.title = title
        return this
    }

    override fun setLeftText(leftText: String?): ICommonDatePicker {
        this.leftText = leftText
        return this
    }

    override fun setRightText(rightText: String?): ICommonDatePicker {
        this.rightText = rightText
        return this
    }

    override fun setPickerTimeLowerLimit(timeLowerLimit: Long): ICommonDatePicker {
        this.timeLowerLimit = timeLowerLimit
        return this
    }

    /**
     * Only stored; it takes effect only if no PickerOptions were supplied and the dialog has not
     * been shown yet.
     */
    override fun setPickerRangDate(startDate: Calendar?, endDate: Calendar): ICommonDatePicker {
        this.startDate = startDate
        this.endDate = endDate
        return this
    }

    /**
     * Supplied options replace the defaults completely, so the lower limit and range setters are
     * ignored.
     */
    override fun setPickerOptions(pickerOptions: PickerOptions): ICommonDatePicker {
        this.pickerOptions = pickerOptions
        return this
    }

    override fun addOnCompleteListener(completeCallback: (Long) -> Unit): ICommonDatePicker {
        this.completeCallback = completeCallback
        return this
    }

    override fun addOnCancelListener(cancelCallback: () -> Unit): ICommonDatePicker {
        this.cancelCallback = cancelCallback
        return this
    }

    /**
     * Controls only the complete button; cancel dismisses every time.
     */
    override fun setOnCompleteDismiss(completeDismiss: Boolean): ICommonDatePicker {
        this.completeDismiss = completeDismiss
        return this
    }

    override fun hideTvPickDate(): ICommonDatePicker {
        hideTvPictDate = true
        return this
    }

    override fun setPickerViewMarginTop(marginTop: Int): ICommonDatePicker {
        pickerViewMarginTop = marginTop
        return this
    }
}
