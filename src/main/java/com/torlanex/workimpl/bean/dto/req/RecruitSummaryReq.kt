package com.torlanex.workimpl.bean.dto.req

/** Asks the summary [fields] (e.g. "job_free_times") of the recruitments [ids]. */
class RecruitSummaryReq(val fields: List<String>?, val ids: List<Long>?)
