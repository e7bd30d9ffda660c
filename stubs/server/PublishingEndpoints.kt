// Stand-in backend (stubs/server), part publishing: the publish settings and the first publication's free top.
// Nothing is seeded: it answers from the recruitments WorkEndpoints keeps and what a test puts in.
//   GET  service/jobs/operation/pub/conf  the user's publish settings: has_job_pub 1 once the user
//                                       (session) published a kept recruitment, the free top hours of a first
//                                       publication ([freeTopHours], 0 unless a test sets them), no daily limit
//   POST service/jobs/publish/free-top  needs a session: the free top of one's own recruitment (pid) taken (status 1),
//                                       booked (2) or given up (3) in city_code; kept in [freeTops]; status 1 answered
//   GET  service/jobs/enterprise/free-num  a company's free publications in zone special_id: none (every count 0),
//                                       isVip 1 for the zone's VIP company (WorkDetailEndpoints.zoneMembers' company_vip)
//   POST service/jobs/properties        needs a session: the labels chosen for one's own recruitment (pid,
//                                       work_type_properties) kept in [properties]; status 1 answered
//   POST service/event/inner-msg        needs a session: an in-app message event (event_type; the publish form's leave
//                                       dialog: 6, 7 with changes) kept in [innerMessageEvents]
package server

import com.google.gson.JsonObject

object PublishingEndpoints {

    /** The free top hours a first publication gets; a test sets them. */
    @Volatile
    var freeTopHours = 0

    /** The free tops asked for, by pid: status (1 taken, 2 booked, 3 given up) and city code. */
    val freeTops = mutableMapOf<Long, Pair<Int, String>>()

    /** The labels chosen per recruitment (pid → work_type_properties as posted). */
    val properties = mutableMapOf<Long, com.google.gson.JsonArray>()

    private fun ownPid(request: ApiRequest): Long {
        val pid = request.param("pid")?.toDoubleOrNull()?.toLong() ?: throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在")
        val uid = WorkEndpoints.uidOf(request.sessionUser)
        val own = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.any { it.pid == pid && it.uid == uid } }
        return if (own) pid else throw ApiError(RecruitEndpoints.CODE_NOT_YOURS, "招工信息不存在")
    }

    /** The in-app message events the users reported (phone → event_type: 6 left the publish form, 7 left it changed). */
    val innerMessageEvents = mutableMapOf<String, MutableList<Int>>()

    fun install(server: StandInServer) {
        server.routes.add("POST", "service/event/inner-msg", needsSession = true) { request ->
            synchronized(innerMessageEvents) { innerMessageEvents.getOrPut(request.sessionUser!!) { mutableListOf() }.add(request.intParam("event_type", 0)) }
            null
        }
        server.routes.add("GET", "service/jobs/operation/pub/conf") { request ->
            val uid = request.sessionUser?.let { WorkEndpoints.uidOf(it) }
            val published = uid != null && synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.any { it.uid == uid } }
            JsonObject().apply {
                addProperty("has_job_pub", if (published) 1 else 0)
                addProperty("job_pub_free_top_hour", freeTopHours)
            }
        }
        server.routes.add("POST", "service/jobs/publish/free-top", needsSession = true) { request ->
            val pid = ownPid(request)
            val status = request.intParam("status", 0)
            synchronized(freeTops) { freeTops[pid] = status to request.param("city_code").orEmpty() }
            JsonObject().apply { addProperty("status", 1) }
        }
        server.routes.add("GET", "service/jobs/enterprise/free-num") { request ->
            val zone = request.param("special_id")?.toLongOrNull()
            val vip = request.sessionUser != null && synchronized(WorkDetailEndpoints.zones) {
                WorkDetailEndpoints.zoneMembers[zone to request.sessionUser]?.get("company_vip")?.asBoolean == true
            }
            JsonObject().apply {
                listOf("aIsFree", "aFreeNum", "aConfFreeNum", "freeDays", "pubVipNum", "annualConsumeNum", "beanNum", "pubAPopUp").forEach { addProperty(it, 0) }
                addProperty("isVip", if (vip) 1 else 0)
            }
        }
        server.routes.add("POST", "service/jobs/properties", needsSession = true) { request ->
            val pid = ownPid(request)
            synchronized(properties) { properties[pid] = request.body.getAsJsonArray("work_type_properties")?.deepCopy() ?: com.google.gson.JsonArray() }
            JsonObject().apply { addProperty("status", 1) }
        }
    }
}
