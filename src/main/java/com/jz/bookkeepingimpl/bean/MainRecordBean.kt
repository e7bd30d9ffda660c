package com.jz.bookkeepingimpl.bean

import com.google.gson.annotations.SerializedName

/** The record-work home's tally of a month (the backend's main record list): [total] sums it, by kind of record. */
class MainRecordBean {
    var total: MainRecordBean? = null
    var amounts: String? = null
    @SerializedName("work_day") var workDay: String? = null
    @SerializedName("work_hours") var workHours: String? = null
    @SerializedName("overtime_day") var overtimeDay: String? = null
    @SerializedName("overtime_hours") var overtimeHours: String? = null
    /** 点工 */
    @SerializedName("work_type") var workType: MainRecordTypeBean? = null
    /** 包工 (attendance) */
    @SerializedName("attendance_type") var attendanceType: MainRecordTypeBean? = null
    /** 包工 (contract) */
    @SerializedName("contractor_type") var contractorType: MainRecordTypeBean? = null
    /** 借支 */
    @SerializedName("borrow_type") var borrowType: MainRecordTypeBean? = null
    /** 结算 */
    @SerializedName("balance_type") var balanceType: MainRecordTypeBean? = null

    companion object {
        /** A month with nothing recorded. */
        @JvmStatic
        fun getEmptyBean() = MainRecordBean()
    }
}
