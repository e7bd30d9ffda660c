// Stand-in backend (stubs/server), part workfind: the worker's own card (找活名片), as the card
// pages post it; it keeps in memory only what is posted:
//   POST service/resume/update  needs a session: keeps the user's card fields (work_types,
//                               expect_addr, part_time_job_work_types …) in [cards], a later post
//                               changing only the fields it carries
//   GET  service/resume/self    needs a session: the card as the find-work pages read it (userInfo: work
//                               types and expected cities, named; null before the first post)
// and the user's subscription (订阅找活), as the subscribe page posts it:
//   POST service/jobs/subscribe/update       job_key (work type ids), expect_addr (city codes), push_time, status
//   POST service/jobs/subscribe/push-status  status (1 push on, 2 off)
//   GET  service/jobs/subscribe/detail       the subscription (id 0 and no push_time before the first update)
//   GET  service/jobs/subscribe/recommend    job_key: the other work types of the kept recruitments that
//                                            carry one of them (none from anything else)
//   POST service/jobs/subscribe/list         page, page_size, city, job_key (empty: the subscription's own):
//                                            the kept recruitments of those cities and work types, newest first
// and the card's extras and boost (加急找活):
//   GET  service/resume/user-info-extra      needs a session: the card's expected places (expect_addr: code, name)
//   GET  resume/urgent-config                the boost's beans for the cities and days asked (urgentBeansPerCityDay,
//                                            0 unless a test sets it), the user's beans (haveNum, as
//                                            service/integral/kaigong-bean answers them), the card's boost now
//                                            (topArea, oldExpire) and its end after the days asked (newExpire)
//   POST service/resume/sticky               needs a session: paid: the card boosted in city_code for day_num days,
//                                            the price (as urgent-config's) taken from the user's beans, or free after
//                                            RecruitEndpoints.grantPaid (else needBuy 1); action offline takes it down
//   GET  service/resume/proficiency          the choices a test put in `proficiencies`
//   GET  service/resume/career-strength/not-complete  needs a session; work_type_id: the career strengths the card
//                                            lacks for one of its work types: its 工种等级 (work_level) while unset,
//                                            offering the proficiency choices (no card, or not its work type: none)
//   GET  service/resume/competitive-work-type/suggestions  needs a session: the work types most live recruitments ask
//                                            for in the card's cities, the card's own left out (no card: none)
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object WorkFindEndpoints {

    /** The users' cards (phone → the fields posted). */
    val cards = mutableMapOf<String, JsonObject>()

    class Subscription(var id: Int = 0, var status: Int = 1, var pushTime: String = "", var cities: List<String> = emptyList(), var workTypes: List<Long> = emptyList())

    /** The users' subscriptions (phone → subscription). */
    val subscriptions = mutableMapOf<String, Subscription>()

    private fun ids(text: String?) = text.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
    private fun codes(text: String?) = text.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    private fun cityParent(code: String) = synchronized(CommonEndpoints.cities) { CommonEndpoints.cities.firstOrNull { it.code == code }?.parentCode }

    /** The proficiency choices the card offers (ProficiencyBean as JSON: id, name); tests put them in. */
    val proficiencies = mutableListOf<JsonObject>()

    /** The id of the card's 工种等级 (work_level) as a career strength. */
    const val WORK_LEVEL_STRENGTH = 1L

    /** The beans a card's boost (加急) costs per city and day; a test sets them. */
    @Volatile
    var urgentBeansPerCityDay = 0

    /** The users' boosted cards (phone → the cities and the end, seconds). */
    val workerStickings = mutableMapOf<String, Pair<List<String>, Long>>()

    private const val DAY = 86_400L

    /** The boost's price in beans for [cities] and [days]. */
    private fun urgentPrice(cities: List<String>, days: Int) = urgentBeansPerCityDay * cities.size * days

    private fun stickingOf(phone: String?) = synchronized(workerStickings) { workerStickings[phone] }?.takeIf { it.second > System.currentTimeMillis() / 1000 }

    private fun cityName(code: String) = synchronized(CommonEndpoints.cities) { CommonEndpoints.cities.firstOrNull { it.code == code }?.shortName } ?: code

    private fun time(seconds: Long) = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(java.util.Date(seconds * 1000))

    fun install(server: StandInServer) {
        fun cardText(request: ApiRequest, name: String) =
            synchronized(cards) { cards[request.sessionUser!!]?.get(name)?.takeIf { it.isJsonPrimitive }?.asString }
        server.routes.add("GET", "service/resume/user-info-extra", needsSession = true) { request ->
            JsonObject().apply {
                add("expect_addr", JsonArray().apply {
                    codes(cardText(request, "expect_addr")).forEach { code -> add(JsonObject().apply { addProperty("code", code); addProperty("name", cityName(code)) }) }
                })
            }
        }
        // the boost's price for the cities and days asked, and the card's boost now (its cities, its end and the end after)
        server.routes.add("GET", "resume/urgent-config") { request ->
            val stuck = stickingOf(request.sessionUser)
            val days = request.intParam("day", 0)
            val now = System.currentTimeMillis() / 1000
            val beans = CommonEndpoints.beansOf(WorkEndpoints.uidOf(request.sessionUser))
            JsonObject().apply {
                addProperty("consumeNum", urgentPrice(codes(request.param("city_code")), days))
                addProperty("haveNum", beans)
                stuck?.let { addProperty("oldExpire", time(it.second)) }
                addProperty("newExpire", time((stuck?.second ?: now) + days * DAY))
                add("topArea", JsonArray().apply { stuck?.first?.forEach { add(it) } })
            }
        }
        // 加急 (paid): the card boosted in city_code for day_num days, its price taken from the user's beans (free once
        // granted, RecruitEndpoints.grantPaid; short of beans needBuy 1); action offline takes the boost down (free)
        server.routes.add("POST", "service/resume/sticky", needsSession = true) { request ->
            val phone = request.sessionUser!!
            if (request.param("action") == "offline") {
                synchronized(workerStickings) { workerStickings.remove(phone) } ?: throw ApiError(GlobalCodes.NOT_FOUND, "名片未加急")
                return@add JsonObject().apply { addProperty("needBuy", 0) }
            }
            val cities = codes(request.param("city_code"))
            if (cities.isEmpty()) throw ApiError(GlobalCodes.BAD_REQUEST, "请选择加急范围")
            val days = request.intParam("day_num", 1).coerceAtLeast(1)
            if (!RecruitEndpoints.isPaid(phone) && !CommonEndpoints.takeBeans(WorkEndpoints.uidOf(phone), urgentPrice(cities, days)))
                return@add JsonObject().apply { addProperty("needBuy", 1) }
            val now = System.currentTimeMillis() / 1000
            synchronized(workerStickings) {
                val end = maxOf(stickingOf(phone)?.second ?: now, now) + days * DAY
                workerStickings[phone] = cities to end
            }
            val workType = ids(cardText(request, "work_types")).firstOrNull()
            JsonObject().apply {
                addProperty("needBuy", 0)
                addProperty("cityCode", cities.first()); addProperty("cityName", cityName(cities.first()))
                workType?.let { addProperty("workType", it); addProperty("workName", FindsideEndpoints.workTypeName(it)) }
            }
        }
        server.routes.add("GET", "service/resume/proficiency") { _ ->
            JsonObject().apply { add("list", JsonArray().apply { synchronized(proficiencies) { proficiencies.forEach { add(it.deepCopy()) } } }) }
        }
        // the strengths the card lacks for one of its work types: its 工种等级 while unset (0 is none), the proficiency choices offered
        server.routes.add("GET", "service/resume/career-strength/not-complete", needsSession = true) { request ->
            val workType = request.param("work_type_id")?.toLongOrNull()
            val lacking = workType in ids(cardText(request, "work_types")) && (cardText(request, "work_level")?.toIntOrNull() ?: 0) == 0
            val options = synchronized(proficiencies) { proficiencies.map { it.deepCopy().apply { addProperty("unit", 0) } } }
            JsonArray().apply {
                if (lacking && options.isNotEmpty()) add(JsonObject().apply {
                    addProperty("id", WORK_LEVEL_STRENGTH); addProperty("name", "工种等级"); addProperty("selectionType", 1)
                    add("options", JsonArray().apply { options.forEach { add(it) } })
                })
            }
        }
        // the work types most recruitments ask for in the card's cities (all places without any), the card's own left out;
        // a user without a card has nothing to compete with
        server.routes.add("GET", "service/resume/competitive-work-type/suggestions", needsSession = true) { request ->
            if (synchronized(cards) { cards[request.sessionUser!!] } == null) return@add JsonObject().apply { add("list", JsonArray()) }
            val own = ids(cardText(request, "work_types")).toSet()
            val cities = codes(cardText(request, "expect_addr"))
            val counts = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.toList() }
                .filter { !RecruitEndpoints.isClosed(it.pid) && (cities.isEmpty() || it.cityCode in cities || cityParent(it.cityCode) in cities) }
                .flatMap { it.workTypes }.filter { it.first !in own }.groupBy { it.first }
            JsonObject().apply {
                add("list", JsonArray().apply {
                    counts.values.sortedByDescending { it.size }.forEach { asked -> add(JsonObject().apply { addProperty("workTypeId", asked[0].first); addProperty("workTypeName", asked[0].second) }) }
                })
            }
        }
        fun subscription(request: ApiRequest) = subscriptions.getOrPut(request.sessionUser!!) { Subscription() }
        server.routes.add("POST", "service/jobs/subscribe/update", needsSession = true) { request ->
            synchronized(subscriptions) {
                subscription(request).apply {
                    if (id == 0) id = subscriptions.values.maxOf { it.id } + 1
                    workTypes = ids(request.param("job_key")); cities = codes(request.param("expect_addr"))
                    pushTime = request.param("push_time").orEmpty(); status = request.intParam("status", status)
                }
            }
            null
        }
        server.routes.add("POST", "service/jobs/subscribe/push-status", needsSession = true) { request ->
            synchronized(subscriptions) { subscription(request).status = request.intParam("status", 1) }
            null
        }
        server.routes.add("GET", "service/jobs/subscribe/detail", needsSession = true) { request ->
            val mine = synchronized(subscriptions) { subscription(request) }
            JsonObject().apply {
                addProperty("id", mine.id)
                addProperty("status", mine.status)
                if (mine.pushTime.isNotEmpty()) addProperty("push_time", mine.pushTime)
                add("city", JsonArray().apply {
                    mine.cities.forEach { code -> add(JsonObject().apply {
                        addProperty("code", code); addProperty("name", CommonEndpoints.cities.firstOrNull { it.code == code }?.shortName ?: code)
                    }) }
                })
                add("wt_list", JsonArray().apply {
                    mine.workTypes.forEach { id -> add(JsonObject().apply { addProperty("wt_id", id); addProperty("wt_name", FindsideEndpoints.workTypeName(id)) }) }
                })
            }
        }
        server.routes.add("GET", "service/jobs/subscribe/recommend") { request ->
            val asked = ids(request.param("job_key")).toSet()
            val others = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.toList() }
                .filter { job -> job.workTypes.any { it.first in asked } }
                .flatMap { it.workTypes }.filter { it.first !in asked }.distinctBy { it.first }
            JsonObject().apply {
                add("recommend_wts", JsonArray().apply {
                    others.forEach { (id, _) -> add(JsonObject().apply { addProperty("wt_id", id); addProperty("wt_name", FindsideEndpoints.workTypeName(id)) }) }
                })
            }
        }
        server.routes.add("POST", "service/jobs/subscribe/list", needsSession = true) { request ->
            val mine = synchronized(subscriptions) { subscription(request) }
            val cities = codes(request.param("city")).ifEmpty { mine.cities }
            val workTypes = ids(request.param("job_key")).ifEmpty { mine.workTypes }
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val newest = server.routes.find("POST", "service/jobs/list/newest")!!.handler
            // every kept recruitment of a subscribed city (all cities when none) and work type, newest first
            val rows = (if (workTypes.isEmpty()) emptyList() else cities.ifEmpty { listOf("") }.flatMap { city ->
                generateSequence(1) { it + 1 }.map { p ->
                    val body = JsonObject().apply {
                        addProperty("city_code", city); addProperty("work_type", workTypes.joinToString(","))
                        addProperty("page", p); addProperty("page_size", 50)
                    }
                    (newest.handle(ApiRequest("POST", request.host, "service/jobs/list/newest", emptyMap(), emptyMap(), emptyMap(), body, request.sessionUser)) as JsonObject)
                        .getAsJsonArray("list").map { it as JsonObject }
                }.takeWhile { it.isNotEmpty() }.flatten().toList()
            }).sortedByDescending { it.getAsJsonObject("work_info").get("create_time").asLong }
            JsonObject().apply {
                add("list", JsonArray().apply { rows.drop((page - 1) * size).take(size).forEach { add(it) } })
            }
        }
        // the user's own card as the find-work pages read it (WorkerForMeRepo): its work types and cities
        server.routes.add("GET", "service/resume/self", needsSession = true) { request ->
            val card = synchronized(cards) { cards[request.sessionUser!!]?.deepCopy() }
            fun text(name: String) = card?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
            JsonObject().apply {
                add("userInfo", card?.let {
                    JsonObject().apply {
                        for (field in listOf("work_types", "part_time_job_work_types")) {
                            add(field, JsonArray().apply { ids(text(field)).forEach { id -> add(JsonObject().apply { addProperty("id", id); addProperty("name", FindsideEndpoints.workTypeName(id)) }) } })
                        }
                        add("expect_cities", JsonArray().apply {
                            codes(text("expect_addr")).forEach { code -> add(JsonObject().apply {
                                addProperty("city_code", code); addProperty("city_name", CommonEndpoints.cities.firstOrNull { it.code == code }?.shortName ?: code)
                            }) }
                        })
                    }
                })
            }
        }
        server.routes.add("POST", "service/resume/update", needsSession = true) { request ->
            synchronized(cards) {
                val card = cards.getOrPut(request.sessionUser!!) { JsonObject() }
                request.body.entrySet().forEach { (k, v) -> card.add(k, v.deepCopy()) }
            }
            JsonObject().apply { addProperty("status", 1) }
        }
    }
}
