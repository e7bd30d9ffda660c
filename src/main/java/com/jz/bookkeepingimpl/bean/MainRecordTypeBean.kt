package com.jz.bookkeepingimpl.bean

import com.google.gson.annotations.SerializedName

/** One kind of record in a month's tally: its count ([total]), amount and work. */
class MainRecordTypeBean {
    var total: Int? = null
    var amounts: String? = null
    @SerializedName("work_day") var workDay: String? = null
    @SerializedName("work_hours") var workHours: String? = null
    @SerializedName("overtime_day") var overtimeDay: String? = null
    @SerializedName("overtime_hours") var overtimeHours: String? = null
}
