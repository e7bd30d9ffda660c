package com.jz.bookkeepingimpl.bean

/** One row of a month's summary (点工, 包工, 借支, 结算). */
class MonthlyWorkSummaryStatisticsBean {
    var itemDesc: String? = null
    var workDays: String? = null
    var workHours: String? = null
    var overtimeDays: String? = null
    var overtimeHours: String? = null
    var amounts: String? = null
    var contractor: Int? = null
    var borrow: Int? = null

    companion object {
        /** The 点工 row of a month with no work recorded. */
        @JvmStatic
        fun getReplaceHolderBean() = MonthlyWorkSummaryStatisticsBean().apply {
            itemDesc = "点工"; workDays = "0"; workHours = "0"; overtimeDays = "0"; overtimeHours = "0"; amounts = "0.00"
        }
    }
}
