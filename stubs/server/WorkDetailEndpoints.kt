// Stand-in backend (stubs/server), part workdetail: the calls the work detail page makes beside the
// recruitment's detail (WorkEndpoints), installed with WorkEndpoints; nothing seeded:
//   GET service/user/wechat/bind/info  needs a session: whether the user follows the official account
//                                      (is_bind_official_account 0: nobody can follow it here)
//   GET service/jobs/detail/integral-task-config  the points task (`integralTask`: off unless a test sets it)
//   POST service/activity/jifen/finish-task  needs a session: a points task (task_id) started, stopped or done, kept in `integralReports`
//   GET service/jobs/king-kong         the find-work list's icon rows a test put in `kingKongs` (none: empty rows)
// the detail's publisher company (`companies`, by publisher uid: its name and photos, answered by WorkEndpoints' detail;
// check_status 2 when verified), also the user's own: GET service/user/company/info (needs a session; none: no company_info)
// and the enterprise zones (企业专区), each as a test puts it in `zones` (its config and the work types
// that make it up) with the companies' standing in `zoneMembers` (zone id, phone):
//   GET  service/jobs/special/config   special_id: the zone's config with the user's standing
//                                      (company_verified, company_vip, publish_position; false for others), or 404
//   POST service/jobs/special/jobs     the kept recruitments of the zone's work types (those asked for among
//                                      them), as service/jobs/list/newest pages them (city_code, page, page_size)
//   POST service/jobs/special/workers  the kept worker cards of the zone's work types, as service/resume/list
//                                      pages them (city_code "0" all); only for a company the zone verified
package server

import com.google.gson.JsonObject

object WorkDetailEndpoints {
    const val CODE_NOT_VERIFIED = 30001

    class Zone(val id: Long, val config: JsonObject, val workTypes: List<Long>)

    val zones = mutableMapOf<Long, Zone>()
    val zoneMembers = mutableMapOf<Pair<Long, String>, JsonObject>()

    /** The publishers' companies (CompanyInfo as JSON: name, companyPhotos, logo …) by uid, as a test puts them in. */
    val companies = mutableMapOf<Long, JsonObject>()

    /** The detail page's points task (the 8-second scan): off (status 0) unless a test switches it on; the versions it runs on. */
    @Volatile
    var integralTask: Pair<Int, String> = 0 to ""

    /** The points tasks the users reported (phone, task_id, is_start: 1 started, 0 stopped, none finished). */
    val integralReports = mutableListOf<Triple<String, Int, Int?>>()

    /** The find-work list's icon rows (KingKongConfigBean as JSON) of type 1 (jobKong) and 2 (partTimeJobKong); tests put them in. */
    val kingKongs = mutableMapOf<Int, MutableList<JsonObject>>()

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/jobs/detail/integral-task-config") { _ ->
            JsonObject().apply { addProperty("status", integralTask.first); addProperty("active_version", integralTask.second) }
        }
        server.routes.add("POST", "service/activity/jifen/finish-task", needsSession = true) { request ->
            synchronized(integralReports) { integralReports.add(Triple(request.sessionUser!!, request.intParam("task_id", 0), request.param("is_start")?.toIntOrNull())) }
            null
        }
        server.routes.add("GET", "service/jobs/king-kong") { _ ->
            fun rows(type: Int) = com.google.gson.JsonArray().apply { synchronized(kingKongs) { kingKongs[type]?.forEach { add(it.deepCopy()) } } }
            JsonObject().apply { add("jobKong", rows(1)); add("partTimeJobKong", rows(2)) }
        }
        // the user's own company (company_info: id, name, check_status 1 审核中 2 已认证), as a test put it in `companies`; none before
        server.routes.add("GET", "service/user/company/info", needsSession = true) { request ->
            val company = synchronized(companies) { companies[WorkEndpoints.uidOf(request.sessionUser)]?.deepCopy() }
            JsonObject().apply { company?.let { add("company_info", it) } }
        }
        server.routes.add("GET", "service/user/wechat/bind/info", needsSession = true) { _ ->
            JsonObject().apply { addProperty("is_bind_official_account", 0) }
        }

        fun zoneOf(request: ApiRequest): Zone = synchronized(zones) { zones[request.param("special_id")?.toLongOrNull()] }
            ?: throw ApiError(GlobalCodes.NOT_FOUND, "专区不存在")
        fun standingOf(zone: Zone, request: ApiRequest): JsonObject? =
            request.sessionUser?.let { synchronized(zones) { zoneMembers[zone.id to it] } }
        /** The zone's list through the list endpoint [path], filtered to the zone's work types. */
        fun zoneList(request: ApiRequest, path: String): com.google.gson.JsonElement? {
            val zone = zoneOf(request)
            val asked = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }.orEmpty()
            val types = if (asked.isEmpty()) zone.workTypes else asked.filter { it in zone.workTypes }
            if (types.isEmpty()) return JsonObject().apply { add("list", com.google.gson.JsonArray()) }
            val body = JsonObject().apply {
                addProperty("page", request.intParam("page", 1))
                addProperty("page_size", request.intParam("page_size", 20))
                request.param("city_code")?.takeIf { it != "0" }?.let { addProperty("city_code", it) }
                addProperty("work_type", types.joinToString(","))
            }
            return server.routes.find("POST", path)!!.handler.handle(
                ApiRequest("POST", request.host, path, emptyMap(), emptyMap(), request.headers, body, request.sessionUser))
        }

        server.routes.add("GET", "service/jobs/special/config") { request ->
            val zone = zoneOf(request)
            val standing = standingOf(zone, request)
            zone.config.deepCopy().apply {
                for (flag in listOf("company_verified", "company_vip", "publish_position")) {
                    addProperty(flag, standing?.get(flag)?.asBoolean == true)
                }
            }
        }
        server.routes.add("POST", "service/jobs/special/jobs") { request -> zoneList(request, "service/jobs/list/newest") }
        server.routes.add("POST", "service/jobs/special/workers") { request ->
            if (standingOf(zoneOf(request), request)?.get("company_verified")?.asBoolean != true) {
                throw ApiError(CODE_NOT_VERIFIED, "请先完成企业认证")
            }
            zoneList(request, "service/resume/list")
        }
    }
}
