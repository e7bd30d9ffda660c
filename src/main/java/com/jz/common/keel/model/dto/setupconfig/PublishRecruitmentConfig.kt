package com.jz.common.keel.model.dto.setupconfig

import java.io.Serializable

/** The standardised publishing configuration of the signed-in recruiter. */
data class PublishRecruitmentConfig(
    /** 1 when there are calls in that the user has not seen. */
    val has_new_call_in: Int? = null,
    /** 1 when there are calls out that the user has not seen. */
    val has_new_call_out: Int? = null,
    /** 1 when the user has a published job. */
    val has_job_pub: Int? = null,
    /** Hours of free top placement a newly published job gets. */
    val job_pub_free_top_hour: Int = 0,
    /** Today's count of publishing, free and paid. */
    val publish_count_of_day: PublishCountOfDay? = null,
) : Serializable

/** The find-worker list's repeat rule: between pages [min] and [max], repeat [count] times. */
data class FindWorkerRepeatConfig(
    val min: Int? = null,
    val max: Int? = null,
    val count: Int? = null,
) : Serializable
