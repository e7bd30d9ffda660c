package com.jz.common.bean

import com.google.gson.annotations.SerializedName

/** The popups of the find-worker page by window (service/system/popup/status's status_infos). */
class PopupStatusInfo(
    @SerializedName("findworker_auth") var findWorkerAuth: PopupConfig? = null,
    @SerializedName("findworker_enterprise_auth") var findWorkerEnterpriseAuth: PopupConfig? = null,
    @SerializedName("findworker_enterprise_vip") var findWorkerEnterpriseVip: PopupConfig? = null,
    @SerializedName("renewal_expired_jobs") var renewalExpiredJobs: PopupConfig? = null,
)

/** A verification popup's extra: the work beans given for verifying. */
class PopupExtra(@SerializedName("bean_num") var beanNum: Int? = null)

/**
 * The renewal popup's extra: how long it stays away once shown ([fatigueValue] [fatigueUnits]),
 * the days a renewal adds, the expired jobs (by id, with their titles) and whether it is the
 * competition variant (competition 1).
 */
class RenewalExpiredJobsExtra(
    @SerializedName("fatigue_value") var fatigueValue: Int? = null,
    @SerializedName("fatigue_units") var fatigueUnits: String? = null,
    @SerializedName("show_renewal_days") var showRenewalDays: Int? = null,
    @SerializedName("jobs_info") var jobsInfo: Map<String?, JobInfo?>? = null,
    @SerializedName("competition") var competition: Int? = null,
) {
    fun checkCompetition(): Boolean = competition == 1

    class JobInfo(@SerializedName("title") var title: String? = null)
}

/** A recruitment's counts: exposures, views, calls and the changes made and allowed. */
class NumInfoBean(
    @SerializedName("expose") var expose: NumBean? = null,
    @SerializedName("view") var view: NumBean? = null,
    @SerializedName("call") var call: NumBean? = null,
    @SerializedName("modify_times") var modifyTimes: ModifyTimes? = null,
) : java.io.Serializable {
    class NumBean(@SerializedName("num") var num: Int? = null) : java.io.Serializable

    class ModifyTimes(
        @SerializedName("normal_modify_times") var normalModifyTimes: Int? = null,
        @SerializedName("normal_modify_upper") var normalModifyUpper: Int? = null,
    ) : java.io.Serializable
}
