package com.torlanex.jlongg.main.util

import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate
import java.math.BigDecimal

/** A wage standard's texts on the workmate lists; "" when none is set. */
object JgjWageTemplateUtil {
    private fun num(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    /** The work day: "8小时=1个工，300元/个工". */
    @JvmStatic
    fun getSelectWorkTimeWage(tpl: JgjWageTemplate?): String {
        if (tpl == null || tpl.work_hours_to_workday <= 0) return ""
        return "${num(tpl.work_hours_to_workday)}小时=1个工，${num(tpl.work_money_to_workday)}元/个工"
    }

    /** The overtime: by the hour "20元/小时", or in work days "6小时=1个工". */
    @JvmStatic
    fun getSelectOverTimeWage(tpl: JgjWageTemplate?): String {
        if (tpl == null) return ""
        return if (tpl.overtime_type == 1) {
            if (tpl.overtime_hour_money <= 0) "" else "${num(tpl.overtime_hour_money)}元/小时"
        } else {
            if (tpl.overtime_hours_to_workday <= 0) "" else "${num(tpl.overtime_hours_to_workday)}小时=1个工"
        }
    }
}
