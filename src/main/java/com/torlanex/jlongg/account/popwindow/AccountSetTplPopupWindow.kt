/*
 * Builds the sheet in init: the title by account type, the workers' names, fields filled from an
 * existing template, and the overtime unit, which follows the radio group. confirm checks the
 * fields, builds a new JgjWageTemplate and hands it to the listener without dismissing. Every
 * dismissal, by the close button or a tap outside, sets the activity's background alpha back to 1.
 */
package com.torlanex.jlongg.account.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.AccountPopupSetTplBinding
import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate
import com.torlanex.jlongg.db.datacenter.entity.ProList
import com.torlanex.jlongg.main.dialog.AccountTemplateWorkerDialog
import com.torlanex.jlongg.main.util.BackGroundUtil
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.math.BigDecimal

/**
 * The bottom sheet that sets a wage standard (点工 [accountType] 1, 包工 2) in project [proInfo] for
 * the workers [selectList] ([uid] one of them, empty for a batch): hours and money of a work day and
 * the overtime, by the hour or in work days, filled from [bean] when there is one. "确定" hands the
 * standard to [listener]; the caller closes the sheet once the backend took it.
 */
class AccountSetTplPopupWindow(
    private val activity: Activity,
    private val proInfo: ProList,
    private val fromType: Int,
    private val accountType: Int,
    private val uid: String?,
    bean: JgjWageTemplate?,
    selectList: List<TaxJgjAddrList>,
    private val listener: AccountTemplateWorkerDialog.SelectSalaryListener
) : PopupWindow(activity) {

    private val binding = AccountPopupSetTplBinding.inflate(LayoutInflater.from(activity))

    init {
        contentView = binding.root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside dismiss the sheet and lets the back key reach it.
        setBackgroundDrawable(ColorDrawable(0))
        binding.tvTitle.text = if (accountType == 1) "设置点工标准" else "设置包工标准"
        val names = selectList.mapNotNull { it.real_name }
        // More than three names are cut to three plus a count, so five workers show "甲、乙、丙等5人".
        // Workers with no name are left out of both the names and the count.
        binding.tvNames.text = if (names.size > 3) names.take(3).joinToString("、") + "等${names.size}人" else names.joinToString("、")
        bean?.let {
            // Only positive stored values fill a field, so a zero or unset value leaves the field
            // empty.
            if (it.work_hours_to_workday > 0) binding.etWorkHours.setText(text(it.work_hours_to_workday))
            if (it.work_money_to_workday > 0) binding.etWorkMoney.setText(text(it.work_money_to_workday))
            if (it.overtime_type == 2) binding.rbOvertimeByDay.isChecked = true
            // The stored overtime is read from the field matching its type: hours per work day for
            // type 2, money per hour otherwise.
            val overtime = if (it.overtime_type == 2) it.overtime_hours_to_workday else it.overtime_hour_money
            if (overtime > 0) binding.etOvertime.setText(text(overtime))
        }
        showOvertimeUnit()
        binding.rgOvertime.setOnCheckedChangeListener { _, _ -> showOvertimeUnit() }
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btConfirm.setOnClickListener { confirm() }
        // Restores full background alpha on every dismissal, whatever closed the sheet.
        setOnDismissListener { BackGroundUtil.backgroundAlpha(activity, 1f) }
    }

    /**
     * Shows a value without trailing zeros or an exponent: 8.0 gives "8", 150.50 gives "150.5",
     * and 1.0E7 gives "10000000".
     */
    private fun text(value: Double) = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    private fun showOvertimeUnit() {
        // In work days, the field holds the overtime hours that make one work day. By the hour, it
        // holds the money paid for each overtime hour.
        binding.tvOvertimeUnit.text = if (binding.rbOvertimeByDay.isChecked) "小时=1个工" else "元/小时"
    }

    private fun confirm() {
        val hours = binding.etWorkHours.text.toString().toDoubleOrNull() ?: 0.0
        // Hours must be above 0 and at most 24. Empty or non-numeric text counts as 0 and is
        // refused.
        if (hours <= 0 || hours > 24) {
            JgjCommonToast.instance().showShortToast(activity, "请输入正确的上班时长", -3)
            return
        }
        val money = binding.etWorkMoney.text.toString().toDoubleOrNull()
        // Money may be 0, but empty, non-numeric or negative input is refused.
        if (money == null || money < 0) {
            JgjCommonToast.instance().showShortToast(activity, "请输入工钱", -3)
            return
        }
        // Overtime is optional: empty or non-numeric text gives 0.
        val overtime = binding.etOvertime.text.toString().toDoubleOrNull() ?: 0.0
        // A new template, not the one the fields were filled from, so that template's values this
        // sheet does not show are not carried over.
        val template = JgjWageTemplate().apply {
            be_uid = uid
            accounts_type = accountType
            work_hours_to_workday = hours
            work_money_to_workday = money
            overtime_type = if (binding.rbOvertimeByDay.isChecked) 2 else 1
            // Only the overtime field of the chosen type is set; the other keeps the new
            // template's default.
            if (overtime_type == 2) overtime_hours_to_workday = overtime else overtime_hour_money = overtime
        }
        // Nothing here dismisses the sheet, so a refused save leaves the entered values in place.
        listener.selectSalary(template, accountType)
    }
}
