// Stand-in backend (stubs/server), part appwork: the recruitment and worker-list endpoints of the
// app's work module (com.torlanex.workimpl.net.MApiOfWork, MApiOfWorkEncrypt). It keeps in memory
// only what is posted (nothing seeded):
//   POST service/jobs/list/mix     one page of recruitments (page, page_size, city_code, work_type),
//                                  live ones first, then newest first; answers list, sess_data (page and time), plan
//   POST service/jobs/list/newest  the same page ordered by create_time only
//   POST service/jobs/list/nearby  the same page of those with a place (pro_location), nearest to longitude,
//                                  latitude first (none without the user's place)
//   GET  service/resume/detail     a worker card kept here (uid), else the card that user made in the app
//                                  (WorkFindEndpoints.cards); a signed-in viewer's look at a kept one is kept (their
//                                  service/resume/browse/list)
//   GET  service/jobs/detail       one recruitment (pid; a draft only to its owner) with its publisher (and
//                                  the company a test put in WorkDetailEndpoints.companies), its state
//                                  (status 1 live, 4 stopped, 7 draft; is_full_tag 0 once marked full),
//                                  jobDetailsChatSwitch (another's hiring one, signed in), and for its
//                                  publisher numInfo (shown in others' lists, viewed by, contacted by), its work
//                                  types under their level-2 ones (work_type_properties); or 404
//   POST service/jobs/publish      needs a session: checks and stores a recruitment of the user, which
//                                  then leads the lists; the title pro_title (else the description's start),
//                                  the contact telphone (else the account's phone; another number only with the
//                                  code it was given, vcode, else AuthEndpoints.CODE_WRONG_CODE); a work type of an
//                                  enterprise zone makes it the zone's (pub_type 1, 2 for the zone's VIP; its work
//                                  types those picked, work_type_properties' tag_ids);
//                                  pending_stage 1 keeps it as a draft instead (RecruitEndpoints; a zone's too), an id
//                                  names the user's recruitment or draft it takes the place of (pending_stage 2:
//                                  what the request leaves out is that one's, and a closed one is live again);
//                                  answers work_info (id, pid, status 1 = live, 7 = draft)
//   POST service/resume/list       one page of worker cards (page, page_size, city_code, work_type)
//   POST service/jobs/search       recruitments whose title, description or work type holds search_text
//                                  (pg, pagesize, city_code as a comma list, work_type; sort 2 = newest)
//   POST service/jobs/{pid}/favorite   needs a session: operator 1 collects, 0 drops; or code 404
//   GET  service/jobs/favorite/list    the session user's collected recruitments (page, page_size)
//   POST service/jobs/favorite/clear   drops them all
//   POST service/resume/{uid}/favorite, GET service/resume/favorite/list, POST service/resume/favorite/clear
//                                  the same for worker cards
//   GET  service/resume/possible   worker cards sharing a work type with recruitment pid, its city first
//   GET  service/jobs/browse/list  the recruitments the session user opened (detail), last first;
//                                  POST service/jobs/browse/clear, service/jobs/browse/{pid}/delete
//   GET  service/resume/browse/list  the same for worker cards (looked at through service/resume/detail);
//                                  POST service/resume/browse/clear, …/{uid}/delete
//   POST standin/resume/publish    (the stand-in's own, for tests) a worker card as the app's users post it
//   POST service/jobs/filter-info  needs a session: keeps the user's list filters (filters: type 1 find work,
//                                  2 find worker, city_code, work_type, tag_code, the place picked), per scene
//                                  (1 full time, 2 part time), each posted type replacing that type's last
//   GET  service/jobs/filter-info  the kept filters: job (type 1, scene 1) and worker (type 2); type= one list
//   GET  service/jobs/user-project-type  needs a session: the user's project type (proj_type 0 劳务, 1 常规, 2 区域;
//                                  0 until posted); POST standin/user/project-type (phone, proj_type) sets it
//   POST service/jobs/list/part-time-sector  the recruitments under the trades sectors names (the work type tree's
//                                  node ids and all below them), in the cities of city_code (a comma list), newest first
//   POST service/resume/top-users  worker cards: kind high_quality those sharing a work type with recruitment pid (its
//                                  city first), construction_excellent those of work_type in city_code; with count
//   POST service/jobs/contact-workers  needs a session: who contacted one's own recruitment pid, with their cards
//   POST service/jobs/list/{kind}/new-count  the recruitments new since the list was asked (mix: the time in its
//                                  sess_data; newest: first_page_newest_time), of city_code and work_type; is_reset: 0
//   GET  service/jobs/list/porcelain-config  the list head's entries a test put in `porcelainConfigs` (configList)
//   GET  service/jobs/search/hot-words  the texts searched most (service/jobs/search's first pages), ten at most;
//                                  key-words: the suggestions a test put in `searchTips`; guess-words: the work
//                                  types of the recruitments the user opened
//   POST service/jobs/summary      the recruitments asked (ids): none contacted free (no job_free_times)
//   GET  service/jobs/uninterested/reasons  the reasons a test put in `uninterestedReasons`; POST service/jobs/uninterested
//                                  (needs a session) keeps pid out of the user's lists (`uninterested`)
//   POST service/jobs/list/ai-recommend  three live ones sharing a work type with intelligent_pid, in city_code, newest first
//   GET  service/interactive/new-jobs  needs a session: the live recruitments of the last 7 days of the work types (and
//                                  cities) on the user's card; viewed-jobs: the ones the user opened, last first
//   GET  service/jobs/fast-chat    the quick questions a test put in `fastChatQuestions` (clicked 1: sent by the user
//                                  about pid); POST (needs a session) sends question id about pid
// City codes may be a comma list; a city takes in its districts (CommonEndpoints.cities); a recruitment's city is
// answered by the city table's names (a district as county_no/county_name under its city); only_check_params 1
// on publish checks the form and publishes nothing.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object WorkEndpoints {
    const val CODE_BAD_DESCRIPTION = 20001
    const val CODE_BAD_PHONE = 20002
    const val CODE_NO_WORK_TYPE = 20003
    const val CODE_NO_ADDRESS = 20004
    private const val DAY = 86_400L
    private const val VALID_DAYS = 30

    /**
     * A recruitment as published (or, in RecruitEndpoints.drafts, kept as a draft): pubType 0 a person's,
     * 1 a company's (2 with the zone's VIP) when a work type belongs to an enterprise zone (enterpriseId).
     */
    class Job(
        val pid: Long, val uid: Long, val title: String, val description: String, val phone: String,
        val linkman: String, val cityCode: String, val cityName: String, val address: String,
        val workTypes: List<Pair<Long, String>>, val createTime: Long,
        val pubType: Int = 0, val enterpriseId: Long = 0,
        /** Where the work is (longitude, latitude), when the form sent pro_location. */
        val location: Pair<Double, Double>? = null,
        /** employment_type as posted (1 full-time, 2 part-time), answered as the detail's choose_employment_type. */
        val employmentType: Int = 0,
    ) {
        val deadline = createTime + VALID_DAYS * DAY
    }

    class Worker(val uid: Long, val name: String, val gender: Int, val age: Int, val workYear: Int,
                 val cityCode: String, val cityName: String, val workTypes: List<Pair<Long, String>>, val introduce: String)

    private val CITIES = mapOf("510100" to "成都", "500100" to "重庆", "110100" to "北京")

    /** The recruitments kept (RecruitEndpoints answers "my recruitments" from them too). */
    val jobs = mutableListOf<Job>()

    /** The list head's porcelain entries (PorcelainAreaConfigBean as JSON: name, icon, showIdentity, jumpConfig); tests put them in. */
    val porcelainConfigs = mutableListOf<JsonObject>()

    /** The search key words and the suggestions (comma list) each offers while typed; tests put them in. */
    val searchTips = mutableMapOf<String, String>()

    /** The reasons offered for "not interested" in a recruitment (UninterestedReasonBean as JSON: id, reason …); tests put them in. */
    val uninterestedReasons = mutableListOf<JsonObject>()

    /** The quick questions a job detail offers (WorkDetailInquireRepo as JSON: id, showItemName, chatText); tests put them in. */
    val fastChatQuestions = mutableListOf<JsonObject>()

    /** How often each text was searched (its first page), for 热门搜索. */
    private val searchCounts = mutableMapOf<String, Int>()

    /** The recruitments each user (uid) marked not interesting: the lists leave them out. */
    val uninterested = mutableMapOf<Long, MutableSet<Long>>()

    /** The quick questions each user (uid) sent per recruitment (pid → question ids). */
    private val fastChatsSent = mutableMapOf<Pair<Long, Long>, MutableSet<Long>>()

    /** The codes of a comma list of city codes ("1" or none: every place). */
    private fun cityCodes(text: String?) = text?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() && it != "1" }.orEmpty()

    /** A place and the places it lies in (district, city, province), by CommonEndpoints' city table. */
    private fun placeChain(code: String): List<CommonEndpoints.City> {
        val all = synchronized(CommonEndpoints.cities) { CommonEndpoints.cities.toList() }
        return generateSequence(all.firstOrNull { it.code == code }) { c -> all.firstOrNull { it.code == c.parentCode } }.take(4).toList()
    }

    /** Whether place [code] lies in one of [cities] (none asked: everywhere). */
    private fun inCities(code: String, cities: List<String>) =
        cities.isEmpty() || code in cities || placeChain(code).any { it.code in cities }

    /** The name of place [code]: the city table's, else the code. */
    private fun placeName(code: String) = placeChain(code).firstOrNull()?.shortName ?: CITIES[code] ?: code

    /** A place as the lists and the detail answer it (WorkCity): its city, with its province and, for a district, the district. */
    private fun city(code: String, name: String) = JsonObject().apply {
        val chain = placeChain(code).reversed()
        // a province first (parent "1"), then its city, then a district of the city
        val province = chain.firstOrNull()?.takeIf { it.parentCode == "1" }
        val cityPlace = chain.getOrNull(1)
        val district = chain.getOrNull(2)
        addProperty("city_no", cityPlace?.code ?: code)
        addProperty("city_name", cityPlace?.shortName ?: name)
        province?.let { addProperty("province_no", it.code); addProperty("province_name", it.shortName) }
        district?.let { addProperty("county_no", it.code); addProperty("county_name", it.shortName) }
    }

    /** Each user's collected recruitments, newest collected first; and collected workers (uids). */
    val favorites = mutableMapOf<Long, MutableList<Long>>()
    val workerFavorites = mutableMapOf<Long, MutableList<Long>>()

    fun install(server: StandInServer) {
        val workers = mutableListOf<Worker>()
        fun favoritesOf(request: ApiRequest) = favorites.getOrPut(uidOf(request.sessionUser)) { mutableListOf() }
        /** Each user's opened recruitments and worker cards (id to time), last opened first. */
        val jobViews = mutableMapOf<Long, MutableList<Pair<Long, Long>>>()
        val workerViews = mutableMapOf<Long, MutableList<Pair<Long, Long>>>()
        fun viewsOf(store: MutableMap<Long, MutableList<Pair<Long, Long>>>, request: ApiRequest) =
            store.getOrPut(uidOf(request.sessionUser)) { mutableListOf() }
        fun workerFavoritesOf(request: ApiRequest) = workerFavorites.getOrPut(uidOf(request.sessionUser)) { mutableListOf() }

        /** One page of a list; [near] (longitude, latitude): only the recruitments with a place, the nearest first. */
        fun page(request: ApiRequest, newest: Boolean, near: Pair<Double, Double>? = null): JsonObject {
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 15).coerceIn(1, 50)
            val cities = cityCodes(request.param("city_code"))
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }
            val nowS = System.currentTimeMillis() / 1000
            val hidden = synchronized(uninterested) { uninterested[uidOf(request.sessionUser)]?.toSet().orEmpty() }
            val all = synchronized(jobs) { jobs.toList() }
                .filter { !RecruitEndpoints.isClosed(it.pid) && it.pid !in hidden }
                .filter { inCities(it.cityCode, cities) }
                .filter { workType.isNullOrEmpty() || it.workTypes.any { (id, _) -> id in workType } }
                .filter { near == null || it.location != null }
                .sortedWith(if (near != null) compareBy<Job> { distance(near, it.location!!) }
                            else if (newest) compareByDescending<Job> { it.createTime }.thenByDescending { it.pid }
                            else compareBy<Job> { if (it.deadline > nowS) 0 else 1 }.thenByDescending { it.createTime }.thenByDescending { it.pid })
            val list = JsonArray()
            val viewer = uidOf(request.sessionUser)
            all.drop((page - 1) * size).take(size).forEach { job ->
                if (job.uid != viewer) synchronized(jobs) { exposures[job.pid] = (exposures[job.pid] ?: 0) + 1 }
                list.add(JsonObject().apply {
                    addProperty("layout_type", 0)
                    add("work_info", project(job, nowS))
                    add("publish_user", publisher(job))
                })
            }
            return JsonObject().apply {
                add("list", list)
                // the page and when the list was asked (the new-count call counts what came after)
                addProperty("sess_data", "p${page}t$nowS")
                addProperty("plan", if (near != null) "nearby" else if (newest) "newest" else "mix")
            }
        }

        /** Each user's kept list filters by (type, scene). */
        val filters = mutableMapOf<Long, MutableMap<Pair<Int, Int>, List<JsonObject>>>()
        server.routes.add("POST", "service/jobs/filter-info", needsSession = true) { request ->
            val scene = request.intParam("scene", 1)
            val posted = request.body.getAsJsonArray("filters")?.mapNotNull { it as? JsonObject }.orEmpty()
            synchronized(filters) {
                val mine = filters.getOrPut(uidOf(request.sessionUser)) { mutableMapOf() }
                posted.groupBy { it.get("type")?.asInt ?: 1 }.forEach { (type, list) ->
                    mine[type to scene] = list.map { f ->
                        JsonObject().apply {
                            addProperty("type", type)
                            listOf("city_code", "work_type", "tag_code").forEach { k -> f.get(k)?.takeIf { !it.isJsonNull }?.let { add(k, it) } }
                            add("locations", JsonArray().apply {
                                if (f.get("longitude")?.isJsonNull == false) add(JsonObject().apply {
                                    listOf("longitude", "latitude", "location_name").forEach { k -> f.get(k)?.let { add(k, it) } }
                                })
                            })
                        }
                    }
                }
            }
            null
        }
        server.routes.add("GET", "service/jobs/filter-info", needsSession = true) { request ->
            val type = request.param("type")?.toIntOrNull()
            val mine = synchronized(filters) { filters[uidOf(request.sessionUser)]?.toMap().orEmpty() }
            fun list(of: (Pair<Int, Int>) -> Boolean) = JsonArray().apply { mine.filterKeys(of).values.flatten().forEach { add(it) } }
            JsonObject().apply {
                if (type == null || type == 1) add("job", list { it == 1 to 1 })
                if (type == null || type == 2) add("worker", list { it.first == 2 })
            }
        }

        /** Each user's (phone's) project type, as the backend's records have it. */
        val projectTypes = mutableMapOf<String, Int>()
        server.routes.add("GET", "service/jobs/user-project-type", needsSession = true) { request ->
            JsonObject().apply { addProperty("proj_type", synchronized(projectTypes) { projectTypes[request.sessionUser] } ?: 0) }
        }
        server.routes.add("POST", "standin/user/project-type") { request ->
            val phone = request.param("phone") ?: throw ApiError(GlobalCodes.NOT_FOUND, "phone")
            synchronized(projectTypes) { projectTypes[phone] = request.intParam("proj_type", 0) }
            null
        }

        server.routes.add("POST", "service/jobs/list/mix") { page(it, newest = false) }
        server.routes.add("POST", "service/jobs/list/newest") { page(it, newest = true) }
        server.routes.add("POST", "service/jobs/list/nearby") { request ->
            val at = request.param("longitude")?.toDoubleOrNull()?.let { lng -> request.param("latitude")?.toDoubleOrNull()?.let { lng to it } }
            // without the user's place there is nothing to measure from: an empty page
            if (at == null) JsonObject().apply { add("list", JsonArray()); addProperty("plan", "nearby") } else page(request, newest = false, near = at)
        }

        // a worker's card (WorkerDetailBean), else the one its user made in the app; a signed-in viewer's look at a
        // kept one is kept for their browsed workers
        server.routes.add("GET", "service/resume/detail") { request ->
            val uid = request.param("uid")?.toLongOrNull()
            val w = synchronized(jobs) { workers.firstOrNull { it.uid == uid } } ?: return@add madeCard(uid) ?: throw ApiError(GlobalCodes.NOT_FOUND, "名片不存在")
            if (request.sessionUser != null && uidOf(request.sessionUser) != w.uid) synchronized(jobs) {
                viewsOf(workerViews, request).apply { removeAll { it.first == w.uid }; add(0, w.uid to System.currentTimeMillis() / 1000) }
            }
            JsonObject().apply {
                addProperty("uid", w.uid); addProperty("name", w.name)
                add("work_types", JsonArray().apply { w.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("code", id.toString()); addProperty("name", name) }) } })
                add("expect_cities", JsonArray().apply { add(JsonObject().apply { addProperty("code", w.cityCode); addProperty("name", w.cityName) }) })
            }
        }

        server.routes.add("GET", "service/jobs/detail") { request ->
            val pid = request.param("pid")?.toLongOrNull()
            val viewer = uidOf(request.sessionUser)
            // A draft (待发布) is known to its owner only.
            val job = synchronized(jobs) { jobs.firstOrNull { it.pid == pid } } ?: RecruitEndpoints.draftOf(pid, viewer)
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
            val now = System.currentTimeMillis() / 1000
            if (request.sessionUser != null) synchronized(jobs) {
                viewsOf(jobViews, request).apply { removeAll { it.first == job.pid }; add(0, job.pid to now) }
                if (viewer != job.uid) viewers.getOrPut(job.pid) { mutableSetOf() }.add(viewer)
            }
            val project = project(job, now)
            val hiring = project.get("status").asInt == 1 && project.get("is_full_tag").asInt == 1 && job.deadline > now
            JsonObject().apply {
                add("project", project)
                add("publish_user", publisher(job).apply {
                    synchronized(WorkDetailEndpoints.companies) { WorkDetailEndpoints.companies[job.uid]?.deepCopy() }?.let { add("company_info", it) }
                })
                add("my_info", JsonObject().apply {
                    addProperty("uid", viewer)
                    addProperty("is_keep", if (request.sessionUser != null && synchronized(jobs) { job.pid in favoritesOf(request) }) 1 else 0)
                })
                // The publisher's own sees how many saw and contacted it.
                if (viewer == job.uid) add("numInfo", numInfo(job.pid))
                add("work_type_properties", workTypeProperties(job))
                // Chatting on the detail: a signed-in user's, about another's recruitment that still hires.
                addProperty("jobDetailsChatSwitch", request.sessionUser != null && viewer != job.uid && hiring)
            }
        }

        server.routes.add("POST", "service/jobs/publish", needsSession = true) { request ->
            val uid = uidOf(request.sessionUser)
            val id = request.param("id")?.toDoubleOrNull()?.toLong()?.takeIf { it > 0 }
            // pending_stage 2: the user's draft or recruitment [id] published as kept, where the request leaves a field out
            val kept = if (request.param("pending_stage") == "2") synchronized(jobs) { jobs.firstOrNull { it.pid == id && it.uid == uid } } ?: RecruitEndpoints.draftOf(id, uid) else null
            val description = request.param("pro_description")?.trim().orEmpty()
            val title = request.param("pro_title")?.trim()?.takeIf { it.isNotEmpty() } ?: kept?.title ?: description.take(12)
            val workTypeIds = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
                .ifEmpty { kept?.workTypes?.map { it.first }.orEmpty() }
            val cityCode = request.param("address_code")?.takeIf { it.isNotBlank() } ?: request.param("lbs_city_code")?.takeIf { it.isNotBlank() }
                ?: kept?.cityCode?.takeIf { it.isNotBlank() }
            val sentPhone = request.param("telphone")?.trim()?.takeIf { it.isNotEmpty() }
            // A work type of an enterprise zone makes it the zone's (company) recruitment, a draft too.
            val zone = synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones.values.firstOrNull { z -> workTypeIds.any { it in z.workTypes } } }
            val vip = zone != null && synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zoneMembers[zone.id to request.sessionUser]?.get("company_vip")?.asBoolean == true }
            val pubType = if (zone == null) 0 else if (vip) 2 else 1
            // a company's form sends the level-2 work type as work_type, the ones picked under it as work_type_properties' tag_ids
            val picked = if (zone == null) emptyList() else request.param("work_type_properties")
                ?.let { runCatching { com.google.gson.JsonParser.parseString(it).asJsonArray }.getOrNull() }
                ?.flatMap { p -> p.asJsonObject.getAsJsonArray("tag_ids")?.map { it.asLong }.orEmpty() }.orEmpty()
            fun job(pid: Long, phone: String, city: String, pubType: Int, enterpriseId: Long) = Job(pid, uid, title, description, phone,
                request.param("linkman_name")?.takeIf { it.isNotBlank() } ?: "老板", city, placeName(city),
                request.param("address") ?: kept?.address.orEmpty(), picked.ifEmpty { workTypeIds }.map { it to FindsideEndpoints.workTypeName(it) },
                System.currentTimeMillis() / 1000, pubType, enterpriseId,
                request.param("pro_location")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { it[0] to it[1] } ?: kept?.location,
                request.param("employment_type")?.toDoubleOrNull()?.toInt() ?: kept?.employmentType ?: 0)
            // The form sends a number only when the text holds one; else the account's own phone is the contact.
            val phone = sentPhone ?: request.sessionUser.orEmpty()
            // pending_stage 1: the form left with its content kept as a draft (待发布), nothing checked;
            // an id naming one of the user's drafts changes it.
            if (request.param("pending_stage") == "1") {
                val draft = RecruitEndpoints.keepDraft(uid, id) { pid -> job(pid, phone, cityCode.orEmpty(), pubType, zone?.id ?: 0) }
                return@add JsonObject().apply { add("work_info", workInfo(draft, 7)) }
            }
            if (description.length < 5) throw ApiError(CODE_BAD_DESCRIPTION, "请填写招工详情（至少5个字）")
            if (!Regex("1\\d{10}").matches(phone)) throw ApiError(CODE_BAD_PHONE, "请输入正确的联系电话")
            val onlyCheck = request.param("only_check_params")?.toDoubleOrNull()?.toInt() == 1
            // another number than the account's takes the code it was given (used up once published)
            if (phone != request.sessionUser && !AuthEndpoints.codeGiven(phone, request.param("vcode"), use = !onlyCheck))
                throw ApiError(AuthEndpoints.CODE_WRONG_CODE, "验证码错误或已过期")
            if (workTypeIds.isEmpty()) throw ApiError(CODE_NO_WORK_TYPE, "请选择工种")
            if (cityCode == null) throw ApiError(CODE_NO_ADDRESS, "请选择招工城市")
            // only_check_params 1: the form is checked (its work types carry labels, picked next), nothing published
            if (onlyCheck) {
                return@add JsonObject().apply { add("work_info", workInfo(job(id ?: 0, phone, cityCode, pubType, zone?.id ?: 0), 1)) }
            }
            val job = synchronized(jobs) {
                // An id naming one of the user's own recruitments edits it in place (same pid); one naming
                // the user's draft publishes the draft (it takes the draft's pid).
                val old = jobs.firstOrNull { it.pid == id && it.uid == uid }
                val pid = old?.pid ?: RecruitEndpoints.takeDraft(uid, id) ?: nextPid()
                job(pid, phone, cityCode, pubType, zone?.id ?: 0)
                    .also { if (old != null) jobs[jobs.indexOf(old)] = it else jobs.add(it) }
            }
            // published as kept (pending_stage 2): live again, though it was closed
            if (kept != null) RecruitEndpoints.reopen(job.pid)
            JsonObject().apply { add("work_info", workInfo(job, 1)) }
        }

        server.routes.add("POST", "service/resume/list") { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 15).coerceIn(1, 50)
            val cities = cityCodes(request.param("city_code"))
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }
            val list = JsonArray()
            synchronized(jobs) { workers.toList() }.filter { inCities(it.cityCode, cities) }
                .filter { workType.isNullOrEmpty() || it.workTypes.any { (id, _) -> id in workType } }
                .drop((page - 1) * size).take(size).forEach { list.add(workerRow(it)) }
            JsonObject().apply { add("list", list); addProperty("session_id", "r$page") }
        }

        server.routes.add("POST", "service/resume/{uid}/favorite", needsSession = true) { request ->
            val uid = request.pathParams["uid"]?.toLongOrNull()
            synchronized(jobs) {
                if (workers.none { it.uid == uid }) throw ApiError(GlobalCodes.NOT_FOUND, "名片不存在")
                val mine = workerFavoritesOf(request)
                mine.remove(uid!!)
                if (request.intParam("operator", 1) == 1) mine.add(0, uid)
            }
            null
        }
        server.routes.add("GET", "service/resume/favorite/list", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val list = JsonArray()
            synchronized(jobs) { workerFavoritesOf(request).mapNotNull { uid -> workers.firstOrNull { it.uid == uid } } }
                .drop((page - 1) * size).take(size).forEach { list.add(workerRow(it)) }
            JsonObject().apply { add("list", list) }
        }
        server.routes.add("POST", "service/resume/favorite/clear", needsSession = true) { request ->
            synchronized(jobs) { workerFavoritesOf(request).clear() }
            null
        }

        server.routes.add("POST", "standin/resume/publish") { request ->
            val uid = request.param("uid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            val city = request.param("city_code").orEmpty()
            val types = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
            val names = request.param("work_type_name")?.split(',').orEmpty()
            synchronized(jobs) {
                workers.removeAll { it.uid == uid }
                workers.add(0, Worker(uid, request.param("name").orEmpty(), request.intParam("gender", 1), request.intParam("age", 0),
                    request.intParam("work_year", 0), city, placeName(city),
                    types.mapIndexed { i, id -> id to (names.getOrNull(i) ?: "工种$id") }, request.param("introduce").orEmpty()))
            }
            JsonObject().apply { addProperty("uid", uid) }
        }

        server.routes.add("POST", "service/jobs/search") { request ->
            val text = request.param("search_text")?.trim().orEmpty()
            val pg = request.intParam("pg", 1).coerceAtLeast(1)
            val size = request.intParam("pagesize", 20).coerceIn(1, 50)
            val cities = cityCodes(request.param("city_code"))
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }.orEmpty()
            val nowS = System.currentTimeMillis() / 1000
            if (text.isNotEmpty() && pg == 1) synchronized(searchCounts) { searchCounts[text] = (searchCounts[text] ?: 0) + 1 }
            val found = synchronized(jobs) { jobs.toList() }
                .filter { job -> text.isEmpty() || job.title.contains(text) || job.description.contains(text) || job.workTypes.any { it.second.contains(text) } }
                .filter { inCities(it.cityCode, cities) }
                .filter { workType.isEmpty() || it.workTypes.any { (id, _) -> id in workType } }
                .sortedWith(compareByDescending<Job> { it.createTime }.thenByDescending { it.pid })
            val list = JsonArray()
            found.drop((pg - 1) * size).take(size).forEach { job ->
                list.add(JsonObject().apply { add("work_info", project(job, nowS)); add("publish_user", publisher(job)) })
            }
            JsonObject().apply { add("list", list); addProperty("sess_data", "s$pg") }
        }

        server.routes.add("POST", "service/jobs/{pid}/favorite", needsSession = true) { request ->
            val pid = request.pathParams["pid"]?.toLongOrNull()
            synchronized(jobs) {
                if (jobs.none { it.pid == pid }) throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
                val mine = favoritesOf(request)
                mine.remove(pid!!)
                if (request.intParam("operator", 1) == 1) mine.add(0, pid)
            }
            null
        }

        server.routes.add("GET", "service/jobs/favorite/list", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val nowS = System.currentTimeMillis() / 1000
            val list = JsonArray()
            synchronized(jobs) { favoritesOf(request).mapNotNull { pid -> jobs.firstOrNull { it.pid == pid } } }
                .drop((page - 1) * size).take(size).forEach { job ->
                    list.add(JsonObject().apply { add("work_info", project(job, nowS)); add("publish_user", publisher(job)) })
                }
            JsonObject().apply { add("list", list) }
        }

        server.routes.add("GET", "service/resume/possible") { request ->
            val pid = request.param("pid")?.toLongOrNull()
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val list = JsonArray()
            synchronized(jobs) {
                val job = jobs.firstOrNull { it.pid == pid } ?: throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
                val types = job.workTypes.map { it.first }
                workers.filter { w -> w.workTypes.any { it.first in types } }.sortedBy { if (it.cityCode == job.cityCode) 0 else 1 }
            }.drop((page - 1) * size).take(size).forEach { list.add(workerRow(it)) }
            JsonObject().apply { add("list", list) }
        }
        server.routes.add("GET", "service/jobs/browse/list", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val nowS = System.currentTimeMillis() / 1000
            val list = JsonArray()
            synchronized(jobs) { viewsOf(jobViews, request).mapNotNull { (pid, _) -> jobs.firstOrNull { it.pid == pid } } }
                .drop((page - 1) * size).take(size).forEach { job ->
                    list.add(JsonObject().apply { add("work_info", project(job, nowS)); add("publish_user", publisher(job)) })
                }
            JsonObject().apply { add("list", list) }
        }
        server.routes.add("GET", "service/resume/browse/list", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val list = JsonArray()
            synchronized(jobs) { viewsOf(workerViews, request).mapNotNull { (uid, time) -> workers.firstOrNull { it.uid == uid }?.let { it to time } } }
                .drop((page - 1) * size).take(size).forEach { (w, time) ->
                    list.add(JsonObject().apply { add("info", workerRow(w)); addProperty("view_time", time) })
                }
            JsonObject().apply { add("list", list) }
        }
        for ((kind, store) in listOf("jobs" to jobViews, "resume" to workerViews)) {
            server.routes.add("POST", "service/$kind/browse/clear", needsSession = true) { request ->
                synchronized(jobs) { viewsOf(store, request).clear() }
                null
            }
            server.routes.add("POST", "service/$kind/browse/{id}/delete", needsSession = true) { request ->
                val id = request.pathParams["id"]?.toLongOrNull()
                synchronized(jobs) { viewsOf(store, request).removeAll { it.first == id } }
                null
            }
        }

        server.routes.add("POST", "service/jobs/favorite/clear", needsSession = true) { request ->
            synchronized(jobs) { favoritesOf(request).clear() }
            null
        }
        // (part user) the worker cards of the follow-up chat's workers (uids), in the order asked
        server.routes.add("POST", "service/worker/follow/chat/worker") { request ->
            val uids = request.body.getAsJsonArray("uids")?.map { it.asLong }.orEmpty()
            val kept = synchronized(jobs) { uids.mapNotNull { uid -> workers.firstOrNull { it.uid == uid } } }
            // user_info.uid as a string, as WorkerEntity.UserInfo keeps it (the app reads this answer loosely typed)
            JsonObject().apply { add("list", JsonArray().apply { kept.forEach { w -> add(workerRow(w).apply { getAsJsonObject("user_info").addProperty("uid", w.uid.toString()) }) } }) }
        }
        // the part-time head's icon list: the recruitments whose work types lie under the trades it names
        // (sectors: ids of the work type tree's nodes, FindsideEndpoints), in the cities asked (a comma list)
        server.routes.add("POST", "service/jobs/list/part-time-sector") { request ->
            val sectors = request.param("sectors")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty().toMutableSet()
            val tree = synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree.map { it.get("id").asLong to it.get("pid").asLong } }
            while (tree.any { (id, pid) -> pid in sectors && sectors.add(id) }) {}
            val cities = request.param("city_code")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val nowS = System.currentTimeMillis() / 1000
            val list = JsonArray()
            synchronized(jobs) { jobs.toList() }.filter { !RecruitEndpoints.isClosed(it.pid) && it.workTypes.any { (id, _) -> id in sectors } }
                .filter { inCities(it.cityCode, cities) }
                .sortedWith(compareByDescending<Job> { it.createTime }.thenByDescending { it.pid })
                .drop((page - 1) * 20).take(20).forEach { job ->
                    list.add(JsonObject().apply { addProperty("layout_type", 0); add("work_info", project(job, nowS)); add("publish_user", publisher(job)) })
                }
            JsonObject().apply { add("list", list) }
        }
        // workers for a recruiter: high_quality, the cards sharing a work type with recruitment pid (its city
        // first); construction_excellent, the cards of work_type in city_code; count is all of them
        server.routes.add("POST", "service/resume/top-users") { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val found = synchronized(jobs) {
                if (request.param("kind") == "high_quality") {
                    val job = jobs.firstOrNull { it.pid == request.param("pid")?.toLongOrNull() } ?: throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
                    workers.filter { w -> w.workTypes.any { (id, _) -> job.workTypes.any { it.first == id } } }.sortedBy { if (it.cityCode == job.cityCode) 0 else 1 }
                } else {
                    val types = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
                    val city = request.param("city_code")?.takeIf { it.isNotBlank() }
                    workers.filter { w -> (types.isEmpty() || w.workTypes.any { it.first in types }) && (city == null || w.cityCode == city) }
                }
            }
            JsonObject().apply {
                add("list", JsonArray().apply { found.drop((page - 1) * size).take(size).forEach { add(workerRow(it)) } })
                addProperty("count", found.size)
            }
        }
        // who contacted one's own recruitment pid (service/contact), with their cards' work types
        server.routes.add("POST", "service/jobs/contact-workers", needsSession = true) { request ->
            val pid = request.param("pid")?.toDoubleOrNull()?.toLong()
            val job = synchronized(jobs) { jobs.firstOrNull { it.pid == pid } }
            if (job == null || job.uid != uidOf(request.sessionUser)) throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
            val uids = synchronized(contacts) { contacts[job.pid]?.toList().orEmpty() }
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            JsonObject().apply {
                add("list", JsonArray().apply {
                    uids.drop((page - 1) * size).take(size).forEach { uid ->
                        val card = synchronized(jobs) { workers.firstOrNull { it.uid == uid } }
                        add(JsonObject().apply {
                            addProperty("uid", uid)
                            addProperty("name", card?.name.orEmpty())
                            add("work_types", JsonArray().apply { card?.workTypes?.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("name", name) }) } })
                        })
                    }
                })
            }
        }
        // the count of recruitments new since the list was asked (mix: the time in its sess_data; newest: since
        // first_page_newest_time), of the cities and work types asked; is_reset asks nothing
        server.routes.add("POST", "service/jobs/list/{kind}/new-count") { request ->
            val since = if (request.pathParams["kind"] == "newest") request.param("first_page_newest_time")?.toDoubleOrNull()?.toLong()
                else request.param("sess_data")?.substringAfter('t', "")?.toLongOrNull()
            val cities = cityCodes(request.param("city_code"))
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }.orEmpty()
            val hidden = synchronized(uninterested) { uninterested[uidOf(request.sessionUser)]?.toSet().orEmpty() }
            val count = if (since == null || request.param("is_reset") == "1") 0 else synchronized(jobs) { jobs.toList() }.count {
                it.createTime > since && !RecruitEndpoints.isClosed(it.pid) && it.pid !in hidden && inCities(it.cityCode, cities) &&
                    (workType.isEmpty() || it.workTypes.any { (id, _) -> id in workType })
            }
            JsonObject().apply { addProperty("count", count); request.param("sess_data")?.let { addProperty("sess_data", it) } }
        }
        server.routes.add("GET", "service/jobs/list/porcelain-config") { _ ->
            JsonObject().apply { add("configList", JsonArray().apply { synchronized(porcelainConfigs) { porcelainConfigs.forEach { add(it.deepCopy()) } } }) }
        }
        // 热门搜索: the texts searched most (type 1 find work, 5 part-time: the same searches)
        server.routes.add("GET", "service/jobs/search/hot-words") { _ ->
            val top = synchronized(searchCounts) { searchCounts.entries.sortedByDescending { it.value }.take(10).map { it.key } }
            JsonObject().apply { add("list", JsonArray().apply { top.forEach { w -> add(JsonObject().apply { addProperty("keyword", w) }) } }) }
        }
        server.routes.add("GET", "service/jobs/search/key-words") { _ ->
            JsonArray().apply { synchronized(searchTips) { searchTips.toMap() }.forEach { (k, tips) -> add(JsonObject().apply { addProperty("key_word", k); addProperty("tips", tips) }) } }
        }
        // 猜你想搜: the work types of the recruitments the user opened, last opened first
        server.routes.add("GET", "service/jobs/search/guess-words") { request ->
            val types = if (request.sessionUser == null) emptyList() else synchronized(jobs) {
                viewsOf(jobViews, request).mapNotNull { (pid, _) -> jobs.firstOrNull { it.pid == pid } }.flatMap { it.workTypes }
            }.distinctBy { it.first }.take(10)
            JsonObject().apply { add("words", JsonArray().apply { types.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("word", name) }) } }) }
        }
        // the summary of the recruitments asked: none is contacted free here (no job_free_times)
        server.routes.add("POST", "service/jobs/summary") { request ->
            val ids = request.body.getAsJsonArray("ids")?.mapNotNull { it.asString.toDoubleOrNull()?.toLong() }.orEmpty()
            JsonObject().apply {
                add("info", JsonObject().apply { synchronized(jobs) { ids.filter { id -> jobs.any { it.pid == id } } }.forEach { add(it.toString(), JsonObject()) } })
            }
        }
        server.routes.add("GET", "service/jobs/uninterested/reasons") { _ ->
            JsonObject().apply { add("list", JsonArray().apply { synchronized(uninterestedReasons) { uninterestedReasons.forEach { add(it.deepCopy()) } } }) }
        }
        server.routes.add("POST", "service/jobs/uninterested", needsSession = true) { request ->
            val pid = request.param("pid")?.toDoubleOrNull()?.toLong()
            if (synchronized(jobs) { jobs.none { it.pid == pid } }) throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
            synchronized(uninterested) { uninterested.getOrPut(uidOf(request.sessionUser)) { mutableSetOf() }.add(pid!!) }
            null
        }
        // after a detail opened from the list: the other live recruitments sharing a work type with it (intelligent_pid),
        // in the cities asked, newest first
        server.routes.add("POST", "service/jobs/list/ai-recommend") { request ->
            val pid = request.param("intelligent_pid")?.toDoubleOrNull()?.toLong()
            val cities = cityCodes(request.param("city_code"))
            val hidden = synchronized(uninterested) { uninterested[uidOf(request.sessionUser)]?.toSet().orEmpty() }
            val all = synchronized(jobs) { jobs.toList() }
            val clicked = all.firstOrNull { it.pid == pid }?.workTypes?.map { it.first }.orEmpty()
            val nowS = System.currentTimeMillis() / 1000
            JsonObject().apply {
                add("list", JsonArray().apply {
                    all.filter { it.pid != pid && it.pid !in hidden && !RecruitEndpoints.isClosed(it.pid) && inCities(it.cityCode, cities) && it.workTypes.any { (id, _) -> id in clicked } }
                        .sortedByDescending { it.createTime }.take(3)
                        .forEach { job -> add(JsonObject().apply { addProperty("layout_type", 0); add("work_info", project(job, nowS)); add("publish_user", publisher(job)) }) }
                })
            }
        }
        // 互动: 新岗位, the live recruitments of the last NEW_DAYS days of the work types (and cities) on the user's card;
        // 我看过, the recruitments the user opened, last first
        server.routes.add("GET", "service/interactive/new-jobs", needsSession = true) { request ->
            val card = synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards[request.sessionUser!!]?.deepCopy() }
            fun text(name: String) = card?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
            val types = text("work_types")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
            val cities = cityCodes(text("expect_addr"))
            val nowS = System.currentTimeMillis() / 1000
            val me = uidOf(request.sessionUser)
            interactivePage(request, synchronized(jobs) { jobs.toList() }.filter {
                it.uid != me && !RecruitEndpoints.isClosed(it.pid) && it.createTime > nowS - NEW_DAYS * DAY && inCities(it.cityCode, cities) &&
                    it.workTypes.any { (id, _) -> id in types }
            }.sortedByDescending { it.createTime })
        }
        server.routes.add("GET", "service/interactive/viewed-jobs", needsSession = true) { request ->
            interactivePage(request, synchronized(jobs) { viewsOf(jobViews, request).mapNotNull { (pid, _) -> jobs.firstOrNull { it.pid == pid } } })
        }
        // a detail's quick questions (clicked 1: the user sent it about this recruitment) and sending one
        server.routes.add("GET", "service/jobs/fast-chat") { request ->
            val sent = synchronized(fastChatsSent) { fastChatsSent[uidOf(request.sessionUser) to (request.param("pid")?.toLongOrNull() ?: 0L)]?.toSet().orEmpty() }
            JsonObject().apply {
                add("list", JsonArray().apply {
                    synchronized(fastChatQuestions) { fastChatQuestions.map { it.deepCopy() } }.forEach { q ->
                        add(q.apply { addProperty("clicked", if ((q.get("id")?.asLong ?: -1L) in sent) 1 else 0) })
                    }
                })
            }
        }
        server.routes.add("POST", "service/jobs/fast-chat", needsSession = true) { request ->
            val id = request.param("id")?.toDoubleOrNull()?.toLong()
            val pid = request.param("pid")?.toDoubleOrNull()?.toLong()
            if (synchronized(fastChatQuestions) { fastChatQuestions.none { it.get("id")?.asLong == id } } || synchronized(jobs) { jobs.none { it.pid == pid } }) {
                throw ApiError(GlobalCodes.NOT_FOUND, "该问题不存在")
            }
            synchronized(fastChatsSent) { fastChatsSent.getOrPut(uidOf(request.sessionUser) to pid!!) { mutableSetOf() }.add(id!!) }
            null
        }
        WorkRepoEndpoints.install(server)
        WorkDetailEndpoints.install(server)
    }

    private const val NEW_DAYS = 7

    /** A page (page, page_size) of [found] as list rows. */
    private fun interactivePage(request: ApiRequest, found: List<Job>): JsonObject {
        val page = request.intParam("page", 1).coerceAtLeast(1)
        val size = request.intParam("page_size", 20).coerceIn(1, 50)
        val nowS = System.currentTimeMillis() / 1000
        return JsonObject().apply {
            add("list", JsonArray().apply {
                found.drop((page - 1) * size).take(size).forEach { job -> add(JsonObject().apply { addProperty("layout_type", 0); add("work_info", project(job, nowS)); add("publish_user", publisher(job)) }) }
            })
        }
    }

    private fun workerRow(w: Worker) = JsonObject().apply {
        addProperty("uid", w.uid)
        addProperty("role_type", 1)
        add("user_info", JsonObject().apply {
            addProperty("uid", w.uid)
            addProperty("show_name", w.name)
            addProperty("gender", w.gender)
            addProperty("age", w.age)
            addProperty("work_year", w.workYear)
            add("current_city", JsonObject().apply { addProperty("city_no", w.cityCode); addProperty("city_name", w.cityName) })
            add("introduce_info", JsonObject().apply { addProperty("is_show", 1); addProperty("introduce", w.introduce) })
        })
        add("work_info", JsonArray().apply {
            w.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("name", name); addProperty("level", 2) }) }
        })
    }

    /** The card user [uid] made in the app (WorkFindEndpoints.cards), as service/resume/detail answers a card; null without one. */
    private fun madeCard(uid: Long?): JsonObject? {
        val phone = UserEndpoints.uidsByPhone.entries.firstOrNull { it.value.toLong() == uid }?.key ?: return null
        val card = synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards[phone]?.deepCopy() } ?: return null
        fun list(name: String) = card.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return JsonObject().apply {
            addProperty("uid", uid)
            UserEndpoints.profileOf(phone)?.get("real_name")?.let { add("name", it) }
            add("work_types", JsonArray().apply { list("work_types").mapNotNull { it.toLongOrNull() }.forEach { id -> add(JsonObject().apply {
                addProperty("id", id); addProperty("code", id.toString()); addProperty("name", FindsideEndpoints.workTypeName(id))
            }) } })
            add("expect_cities", JsonArray().apply { list("expect_addr").forEach { code -> add(JsonObject().apply { addProperty("code", code); addProperty("name", placeName(code)) }) } })
        }
    }

    /** Metres between two (longitude, latitude) places. */
    private fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val r = Math.PI / 180
        val h = Math.pow(Math.sin((b.second - a.second) * r / 2), 2.0) +
            Math.cos(a.second * r) * Math.cos(b.second * r) * Math.pow(Math.sin((b.first - a.first) * r / 2), 2.0)
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h))
    }

    /** A pid no recruitment or draft holds yet. */
    internal fun nextPid(): Long = maxOf(synchronized(jobs) { jobs.maxOfOrNull { it.pid } } ?: 1000, RecruitEndpoints.maxDraftPid()) + 1

    private fun workInfo(job: Job, status: Int) = JsonObject().apply {
        addProperty("id", job.pid)
        addProperty("pid", job.pid)
        addProperty("status", status)
        addProperty("pub_type", job.pubType.toString())
        addProperty("deadline", job.deadline)
        addProperty("pro_title", job.title)
        addProperty("pro_description", job.description)
        addProperty("telphone", job.phone)
        addProperty("linkman_name", job.linkman)
    }

    /** The user's uid: the one sign-in gave the phone, else the phone's number (a user the calls only name). */
    internal fun uidOf(sessionUser: String?): Long =
        sessionUser?.let { UserEndpoints.uidsByPhone[it]?.toLong() ?: it.toLongOrNull() } ?: 0L

    /** Who opened each recruitment's detail (not its publisher), who contacted it, and how often lists showed it. */
    private val viewers = mutableMapOf<Long, MutableSet<Long>>()
    val contacts = mutableMapOf<Long, MutableSet<Long>>()
    private val exposures = mutableMapOf<Long, Int>()

    /** A recruitment's counts (NumInfoBean): shown in lists, viewed, contacted. */
    fun numInfo(pid: Long) = JsonObject().apply {
        val (expose, view) = synchronized(jobs) { (exposures[pid] ?: 0) to (viewers[pid]?.size ?: 0) }
        val call = synchronized(contacts) { contacts[pid]?.size ?: 0 }
        add("expose", JsonObject().apply { addProperty("num", expose) })
        add("view", JsonObject().apply { addProperty("num", view) })
        add("call", JsonObject().apply { addProperty("num", call) })
    }

    private fun project(job: Job, now: Long) = JsonObject().apply {
        val draft = RecruitEndpoints.draftOf(job.pid, job.uid) != null
        addProperty("id", job.pid)
        addProperty("pid", job.pid)
        addProperty("status", RecruitEndpoints.statusOf(job.pid, draft))
        // 1 still hiring, 0 marked full
        addProperty("is_full_tag", if (RecruitEndpoints.isFull(job.pid)) 0 else 1)
        addProperty("is_online", if (draft || RecruitEndpoints.isClosed(job.pid)) 0 else 1)
        addProperty("pub_type", job.pubType.toString())
        addProperty("enterprise_id", job.enterpriseId)
        addProperty("choose_employment_type", job.employmentType)
        addProperty("stick_status", if (RecruitEndpoints.stickingOf(job.pid) != null) 1 else 0)
        addProperty("is_expired", if (job.deadline <= now) 1 else 0)
        addProperty("pro_title", job.title)
        addProperty("pro_description", job.description)
        addProperty("address", job.address)
        addProperty("telphone", job.phone)
        addProperty("linkman_name", job.linkman)
        addProperty("create_time", job.createTime)
        addProperty("deadline", job.deadline)
        add("city", city(job.cityCode, job.cityName))
        add("tags", JsonArray().apply {
            job.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("type", 0); addProperty("name", name) }) }
        })
        add("work_types", JsonArray().apply { job.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("name", name) }) } })
    }

    /** A recruitment's work types as its detail answers them: each level-2 work type (the phone's tree) with its level-3 ones. */
    private fun workTypeProperties(job: Job) = JsonArray().apply {
        val parents = synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree.associate { it.get("id").asLong to it.get("pid").asLong } }
        job.workTypes.groupBy({ (id, _) -> parents[id] ?: id }, { it.first }).forEach { (parent, ids) ->
            add(JsonObject().apply { addProperty("work_type_id", parent); add("tag_ids", JsonArray().apply { ids.forEach { add(it) } }); add("properties", JsonArray()) })
        }
    }

    private fun publisher(job: Job) = JsonObject().apply {
        addProperty("uid", job.uid)
        addProperty("username", job.linkman)
        addProperty("show_name", job.linkman)
    }
}
