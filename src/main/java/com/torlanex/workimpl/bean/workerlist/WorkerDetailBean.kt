package com.torlanex.workimpl.bean.workerlist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A worker's card (resume) as the backend answers it for one user: the full-time and part-time
 * work types expected, the cities expected, and whether the viewer has contacted the worker.
 */
class WorkerDetailBean : Serializable {
    var uid: Long? = null
    var name: String? = null
    @SerializedName("is_contact")
    var isContact: Int = 0
    @SerializedName("work_types")
    var workTypes: List<WorkType?>? = null
    @SerializedName("work_type_part_time")
    var workTypePartTime: List<WorkType?>? = null
    @SerializedName("expect_cities")
    var expectCities: List<ExpectCity>? = null

    fun readExpectCities(): List<ExpectCity>? = expectCities

    fun readExpectFullTime(): List<WorkType> = workTypes.orEmpty().filterNotNull()

    fun readExpectPartTime(): List<WorkType> = workTypePartTime.orEmpty().filterNotNull()

    /** An expected work type. */
    class WorkType : Serializable {
        var id: Long? = null
        var code: String? = null
        var name: String? = null

        fun readId(): Long? = id

        fun workTypeLabel(): String = name.orEmpty()
    }

    /** An expected city. */
    class ExpectCity : Serializable {
        var code: String? = null
        var name: String? = null

        fun readCode(): String? = code

        fun cityLabel(): String = name.orEmpty()
    }

    /** The worker's work status (1: found work or not looking for now). */
    var work_status: Int = 0

    fun getWorkStatus(): Int = work_status
}
