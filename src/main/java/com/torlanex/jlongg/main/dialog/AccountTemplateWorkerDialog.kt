package com.torlanex.jlongg.main.dialog

import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate

/** The worker wage-standard dialog's callback (the pages set standards through AccountSetTplPopupWindow). */
class AccountTemplateWorkerDialog {
    /** Told the standard picked ([bean]) and its account type (1 点工, 2 包工). */
    fun interface SelectSalaryListener {
        fun selectSalary(bean: JgjWageTemplate?, accountType: Int)
    }
}
