package com.torlanex.workimpl.bean.workrelated

import com.google.gson.annotations.SerializedName

/**
 * One filter of a list as the backend keeps it for the user: type 1 the find-work list, 2 the
 * find-worker list; its city codes and work type ids (comma lists), the labels (JSON) and the
 * place picked with the first city (longitude, latitude, location_name; answered in [locations]).
 */
class WorkFilterInfo(
    val type: Int? = null,
    val city_code: String? = null,
    val work_type: String? = null,
    val longitude: String? = null,
    val latitude: String? = null,
    val location_name: String? = null,
    val tag_code: String? = null,
    val locations: List<WorkFilterLocation>? = null,
)

class WorkFilterLocation(
    var longitude: String? = null,
    var latitude: String? = null,
    var location_name: String? = null,
)

/** The filters sent together ([WorkFilterInfo] of one list each). */
class WorkWorkerFilterInfoLogs(
    @SerializedName("filters") var filters: List<WorkFilterInfo>? = null,
)

/** The user's kept filters: those of the find-work list ([job]) and of the find-worker list ([worker]). */
class WorkWorkerFilterInfoResult(
    var job: List<WorkFilterInfo>? = null,
    var worker: List<WorkFilterInfo>? = null,
)
