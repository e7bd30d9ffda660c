package com.torlanex.workimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName

/** The summaries asked, by recruitment id. */
class RecruitSummaryMap {
    var info: Map<Long?, Summary?>? = null

    /** jobFreeTimes: how many more times the recruitment may be contacted free (null: not asked or not free). */
    class Summary {
        @SerializedName("job_free_times")
        var jobFreeTimes: Int? = null
    }
}
