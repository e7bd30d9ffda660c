/*
 * A bottom popup for entering an expected wage: the user picks a salary unit from a list and types
 * whole digits on an in-layout keypad. Construction inflates the layout and sets the popup
 * attributes, then initView chooses a default unit, assigns per-unit digit limits and wires the
 * list, the close button and the keypad. The digit string, its float mirror and maxLength are
 * shared by every handler. maxLength of 0 marks a unit with no amount, shown as 面议. Confirming
 * hands the digit string and the chosen unit to the listener.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.findworkcard.SalaryUnitBean
import com.torlanex.workimpl.ui.findworkcardb.adapter.SalaryUnitAdapter
import com.torlanex.workimpl.util.WorkUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.edittext.SoftInputKeyBoard
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkPopupwindowSelectWagesBinding

class InputWorkCardWagesPopupWindow(private val activity: Activity,
                                    private val salaryUnitList: MutableList<SalaryUnitBean>) : PopupWindow(activity), PopupWindow.OnDismissListener {
    private var onConfirmClickListener: ((workCount: String, unit: SalaryUnitBean) -> Unit)? = null
    private lateinit var mViewBinding: WorkPopupwindowSelectWagesBinding

    private var selectUnit: SalaryUnitBean? = null
    private val labelAdapter = SalaryUnitAdapter()
    /**
     * Digit cap for the selected unit. It is 4 for 元/天, 元/件, 元/平方 and 元/立方, 5 for 元/月 and 0
     * otherwise. With 0, updateValue rejects every key because any length is at least 0.
     */
    private var maxLength = 0
    private var workCountFloatValue = 0.0f
    private val workCountStrValue = StringBuilder()

    fun setOnConfirmClickListener(listener: (String, SalaryUnitBean) -> Unit) {
        onConfirmClickListener = listener
    }

    init {
        setPopView()
        initView()
    }

    /**
     * Call this only after construction. It appends to any digits already held rather than
     * replacing them, and it does not check maxLength. Empty input and "0" are ignored, so the
     * display stays at its reset text.
     */
    fun setNumberData(number: String) {
        if (!TextUtils.isEmpty(number) && number != "0") {
            try {
                workCountStrValue.append(number)
                workCountFloatValue = number.toFloat()
                mViewBinding.tvNumberValue.text = number
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 设置 popupwindow 的内容与属性
     */
    private fun setPopView() {
        mViewBinding = WorkPopupwindowSelectWagesBinding.inflate(activity.layoutInflater)
        contentView = mViewBinding.root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        animationStyle = R.style.ScaffoldActionSheetDialogAnimation
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener(this)
        isOutsideTouchable = true
    }

    private fun initView() {
        mViewBinding.rvLabelView.adapter = labelAdapter
        for (bean in salaryUnitList) {
            // The first 元/天 entry becomes the default only when no item arrived pre-checked.
            // itemChecked also copies a pre-checked item's limit and unit into this popup's state.
            if (bean.unit == "元/天" || bean.unit == "元/件" || bean.unit == "元/平方" || bean.unit == "元/立方") {
                if (bean.unit == "元/天") {
                    if (!itemChecked()) {
                        selectUnit = bean
                        bean.check = true
                        maxLength = 4
                    }
                }
                bean.maxLength = 4
            } else if (bean.unit == "元/月") {
                bean.maxLength = 5
            }
        }
        // Resets the shown value to "0", or to 面议 when maxLength is 0.
        setView()
        labelAdapter.setNewDataList(salaryUnitList)
        WorkUtil.setTextPaint(mViewBinding.tvTitle)
        mViewBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        mViewBinding.rvLabelView.attachOnItemClickListener { v, position, item ->
            if (position >= labelAdapter.dataList.size) return@attachOnItemClickListener true
            val selectedBean = labelAdapter.dataList[position]
            // Tapping the already-selected unit does nothing. Switching units clears the typed
            // amount because the digit limits differ. For example, a five-digit 元/月 value could
            // not stay valid under 元/天's limit of 4.
            if (!selectedBean.check) {
                labelAdapter.dataList.forEach { bean ->
                    bean.check = bean.unit == selectedBean.unit
                }
                maxLength = selectedBean.maxLength
                selectUnit = selectedBean
                workCountFloatValue = 0f
                workCountStrValue.clear()
                setView()
                mViewBinding.tvNumberUnit.text = selectedBean.unit
                labelAdapter.notifyDataSetChanged()

            }
            return@attachOnItemClickListener true
        }

        mViewBinding.softInputKeyboard.setListener(object : SoftInputKeyBoard.KeyBoardInteractionListener {
            override fun onInput(inputChar: String?) {
                // "." is dropped, so only whole numbers can be entered.
                if (inputChar != "."){
                    inputChar?.let {
                        updateValue( it)
                    }
                }
            }

            override fun onDel() {
                // With two or more digits, only the last one is removed; for example, "120"
                // becomes "12" and the value becomes 12.0. With one digit or none, everything is
                // cleared to 0.
                if (workCountStrValue.isNotEmpty() && workCountStrValue.length > 1) {
                    workCountStrValue.delete(workCountStrValue.length - 1, workCountStrValue.length)
                    workCountFloatValue = workCountStrValue.toString().toFloat()
                } else {
                    workCountStrValue.delete(0, workCountStrValue.length)
                    workCountFloatValue = 0f
                }
                mViewBinding.tvNumberValue.text = if (workCountStrValue.isEmpty()) (if (maxLength == 0) "面议" else "0") else workCountStrValue.toString()
            }

            override fun onConfirm() {
                // The zero check applies only when maxLength > 0, so a 面议 unit confirms with an
                // empty string.
                if (workCountFloatValue == 0f && maxLength > 0) {
                    JgjCommonToast.instance().showShortToast(contentView.context, "期望工资不能为0", -2)
                } else if (selectUnit == null) {
                    JgjCommonToast.instance().showShortToast(contentView.context, "请选择工资单位", -2)
                } else {
                    // The listener receives the raw digit string, not the float value.
                    onConfirmClickListener?.invoke(workCountStrValue.toString(), selectUnit!!)
                    dismiss()
                }
            }
        })
    }

    private fun setView() {
        if (maxLength == 0) {
            mViewBinding.tvInputTitle.visibility = View.GONE
            mViewBinding.tvNumberUnit.visibility = View.GONE
            mViewBinding.tvNumberValue.background = null
        } else {
            mViewBinding.tvInputTitle.visibility = View.VISIBLE
            mViewBinding.tvNumberUnit.visibility = View.VISIBLE
            mViewBinding.tvNumberValue.setBackgroundResource(R.drawable.work_bg_edit_line)
        }
        mViewBinding.tvNumberValue.text = if (maxLength == 0) "面议" else "0"
    }

    /** 判断是否有默认选中的单位 */
    private fun itemChecked(): Boolean {
        // The first checked item wins. Besides answering, this sets maxLength and selectUnit and
        // refreshes the display as side effects.
        if (salaryUnitList.size > 0) {
            for (i in salaryUnitList.indices) {
                if (salaryUnitList[i].check) {
                    maxLength = getMaxLength(salaryUnitList[i])
                    selectUnit = salaryUnitList[i]
                    setView()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Repeats the unit-to-limit table from initView; the two must be changed together.
     */
    private fun getMaxLength(item: SalaryUnitBean): Int {
        return if (item.unit == "元/天" || item.unit == "元/件" || item.unit == "元/平方" || item.unit == "元/立方") {
            4
        } else if (item.unit == "元/月") {
            5
        } else {
            0
        }
    }

    private fun updateValue(inputChar: String) {
        try {
            // At the cap, keys are ignored. With maxLength 4 and "1234" entered, a fifth digit is
            // dropped.
            if (workCountStrValue.toString().length >= maxLength) {
                return
            }

            // A leading zero is rejected, so the string never starts with "0".
            if (workCountStrValue.isEmpty() && inputChar =="0"){
                return
            }
            workCountStrValue.append(inputChar)
            workCountFloatValue = workCountStrValue.toString().toFloat()
            mViewBinding.tvNumberValue.text = workCountStrValue.toString()
        } catch (e: Exception) {
        }


    }
    /**
     * Restores full window opacity, undoing any dimming applied through backgroundAlpha.
     */
    override fun onDismiss() {
        backgroundAlpha(activity, 1f)
    }

    /**
     * Changes the alpha of the whole activity window, not just this popup.
     */
    fun backgroundAlpha(activity: Activity, bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }
}
