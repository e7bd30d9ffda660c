// Stand-in backend (stubs/server), part workrepo: the work module's calls behind its repositories
// (com.torlanex.workimpl.net.MApiOfWorkRepo) that tests run. It keeps in memory only what is posted:
//   POST service/resume/expect-address  needs a session: keeps the user's expected addresses (address_list)
//   GET  service/resume/expect-address  the user's kept addresses (an empty list until posted)
//   POST service/jobs/detail            a recruitment by the body's pid, answered as WorkEndpoints' GET detail
//   POST service/jobs/labels            the label groups of work_type_ids (a list or a comma list) that a
//                                       test put in [workLabels] (by work type id), each group once
//   GET  service/jobs/filter-labels    the label groups kept in [workLabels]: all, or (page_entry 1) those of the work
//                                       types of enterprise zone enterprise_id (WorkDetailEndpoints.zones)
//   POST service/jobs/publish/ai-description  the description a test put in [aiDescriptions] for the
//                                       work types asked (their names joined by "、"), else code 404
//   POST service/jobs/publish/inner-message  needs a session: keeps the publish page's reminder
//                                       request (kind, action, pid) in [innerMessages] by user
//   GET  service/jobs/sticky/config     the sticky settings: none (the page's defaults, 2 provinces and 3 cities)
//   POST service/jobs/sticky/jobs       needs a session: the user's open recruitments WorkEndpoints keeps (pid: that one),
//                                       status 1 (4 past its deadline), no stickings kept here
//   GET  service/jobs/sticky/privileges the packages a test put in [stickyPrivileges], the notes in [stickyNotes]
//   POST service/jobs/sticky/price      needs a session: the package of day_num/hour_num, its originPrice per city asked
//                                       (cash), and the annual package's uses a test gave the user ([annualStickyUses], else 0);
//                                       sticking itself (service/jobs/sticky) is RecruitEndpoints' paid service
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object WorkRepoEndpoints {

    /** The label groups (the app's WorkLabelsBean as JSON) of each work type id; tests put them in. */
    val workLabels = mutableMapOf<Long, JsonArray>()

    /** The AI's description per work types (names joined by "、"); tests put them in (the writing engine is not here). */
    val aiDescriptions = mutableMapOf<String, String>()

    /** The sticky packages on sale (StickyRecruitmentResp.Privilege as JSON: name, hours, originPrice in cents …); tests put them in. */
    val stickyPrivileges = mutableListOf<JsonObject>()

    /** The purchase notes shown under the packages; a test sets them. */
    @Volatile
    var stickyNotes = ""

    /** The uses of the annual sticky package each user (phone) holds; only a test's own call puts any in. */
    val annualStickyUses = mutableMapOf<String, Int>()

    /** The reminders the publish page asked for, by user (phone). */
    val innerMessages = mutableMapOf<String, MutableList<JsonObject>>()

    fun install(server: StandInServer) {
        val addresses = mutableMapOf<String, JsonArray>()
        server.routes.add("POST", "service/resume/expect-address", needsSession = true) { request ->
            val list = request.body.getAsJsonArray("address_list") ?: JsonArray()
            synchronized(addresses) { addresses[request.sessionUser!!] = list.deepCopy() }
            null
        }
        server.routes.add("GET", "service/resume/expect-address", needsSession = true) { request ->
            JsonObject().apply { add("address_list", synchronized(addresses) { addresses[request.sessionUser!!]?.deepCopy() } ?: JsonArray()) }
        }
        server.routes.add("POST", "service/jobs/labels") { request ->
            val ids = request.body.get("work_type_ids")?.let { e ->
                if (e.isJsonArray) e.asJsonArray.mapNotNull { it.asString.toLongOrNull() } else e.asString.split(',').mapNotNull { it.trim().toLongOrNull() }
            }.orEmpty()
            val list = JsonArray()
            synchronized(workLabels) { ids.flatMap { workLabels[it]?.toList().orEmpty() } }
                .distinctBy { (it as JsonObject).get("id")?.asString }.forEach { list.add(it.deepCopy()) }
            JsonObject().apply { add("list", list) }
        }
        // a filter page's label groups: an enterprise zone's (page_entry 1, enterprise_id) those of its work types, else all kept
        server.routes.add("GET", "service/jobs/filter-labels") { request ->
            val zoneTypes = if (request.intParam("page_entry", 2) != 1) null
                else synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones[request.param("enterprise_id")?.toLongOrNull()]?.workTypes }.orEmpty()
            val tags = JsonArray()
            synchronized(workLabels) { workLabels.filterKeys { zoneTypes == null || it in zoneTypes }.values.flatMap { it.toList() } }
                .distinctBy { (it as JsonObject).get("id")?.asString }.forEach { tags.add(it.deepCopy()) }
            JsonObject().apply { add("tags", tags) }
        }
        server.routes.add("POST", "service/jobs/publish/inner-message", needsSession = true) { request ->
            synchronized(innerMessages) { innerMessages.getOrPut(request.sessionUser!!) { mutableListOf() }.add(request.body.deepCopy()) }
            null
        }
        server.routes.add("POST", "service/jobs/publish/ai-description") { request ->
            val key = request.body.getAsJsonArray("work_types")?.joinToString("、") { it.asString }.orEmpty()
            val text = synchronized(aiDescriptions) { aiDescriptions[key] } ?: throw ApiError(GlobalCodes.NOT_FOUND, "暂时无法生成岗位描述")
            JsonObject().apply { addProperty("description", text) }
        }
        // The sticky page's calls (ui.sticky, StickyRecruitmentPrivilegeViewmodel): nothing seeded.
        server.routes.add("GET", "service/jobs/sticky/config") { _ -> JsonObject() }
        server.routes.add("POST", "service/jobs/sticky/jobs", needsSession = true) { request ->
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val pid = request.param("pid")?.toDoubleOrNull()?.toLong()
            val now = System.currentTimeMillis() / 1000
            val own = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == uid && !RecruitEndpoints.isClosed(it.pid) } }
            val list = JsonArray()
            own.filter { pid == null || it.pid == pid }.sortedByDescending { it.createTime }.forEach { job ->
                list.add(JsonObject().apply {
                    addProperty("pid", job.pid); addProperty("title", job.title)
                    addProperty("status", if (job.deadline <= now) 4 else 1)
                    addProperty("work_type", job.workTypes.firstOrNull()?.first ?: 0)
                    addProperty("city_code", job.cityCode); addProperty("city_name", job.cityName)
                    addProperty("deadline", job.deadline); add("stick_infos", JsonArray())
                })
            }
            JsonObject().apply { addProperty("is_publish_project", if (own.isEmpty()) 0 else 1); add("project_list", list) }
        }
        server.routes.add("GET", "service/jobs/sticky/privileges") { _ ->
            JsonObject().apply {
                add("privileges", JsonArray().apply { synchronized(stickyPrivileges) { stickyPrivileges.forEach { add(it.deepCopy()) } } })
                addProperty("notes", stickyNotes)
            }
        }
        server.routes.add("POST", "service/jobs/sticky/price", needsSession = true) { request ->
            val hours = request.intParam("day_num", 0) * 24 + request.intParam("hour_num", 0)
            val privilege = synchronized(stickyPrivileges) { stickyPrivileges.firstOrNull { it.get("hours")?.asInt == hours } }
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "置顶套餐已下架")
            val cities = request.param("city_code").orEmpty().split(',').count { it.isNotBlank() }
            JsonObject().apply {
                addProperty("cash", (privilege.get("originPrice")?.asLong ?: 0L) * cities)
                addProperty("annualConsumeNum", synchronized(annualStickyUses) { annualStickyUses[request.sessionUser!!] } ?: 0)
            }
        }
        server.routes.add("POST", "service/jobs/detail") { request ->
            server.routes.find("GET", "service/jobs/detail")!!.handler.handle(request)
        }
    }
}
