// Stand-in backend (stubs/server), part common: the common layer's calls (com.jz.common.keel.net).
// Nothing is seeded but the backend's settings (systemConfig): it answers from what tests (or the app's own calls) put in.
//   GET service/system/config            the settings asked (field, a comma list) kept in `systemConfig`, by name
//   GET service/system/config/raw        the same asked by keys, each as {sys_key, sys_value, status 1} under configs
//   GET service/util/all-city            the city tree kept in `cities` (provinces with children)
//   POST sys/get-all-city-list           the same places as the older flat list (city_code, city_name, parent_id)
//   GET service/system/safety-configure  the block words kept in `blockWords`
//   GET service/system/compliance/switch the compliance switches kept in `complianceSwitches`
//   GET service/system/app/version/update the newest version kept in `latestVersion` (none: data null)
//   POST service/msgfeed/user-improve-info-rule the info-completion guide kept for the asked scene in
//                                        `infoCompleteGuides` (none: data null)
//   POST service/system/block-to-daltato the feature block by scene: code 810006 for the scenes in
//                                        `blockedScenes`, else an empty answer
//   GET service/system/banner            the banners kept in `banners` of the positions asked for
//                                        (a comma list; empty: all), as banner_list
//   GET service/util/app/check-alert    each dialog asked for (types) not due: 0
//   POST service/util/llm/recognize/city-worktype  the places of `cities` and the work types of
//                                        `workTypes` named in the spoken text, as city_list and
//                                        work_type_list (a place with its province/city/county)
//   POST service/contact/pre, service/contact  needs a session: contacting a recruitment kept by
//                                        WorkEndpoints (category 1, object_id): what it costs
//                                        (CONTACT_BEANS 开工豆, paid by kind 2 so that the app's chain weighs
//                                        it against user_beans and sends a user short of beans to its
//                                        recharge link; free once contacted) and the contact itself, which
//                                        takes the beans (the callee's number for a call, mode 1; a
//                                        recruitment's first contact kept as a contact record) or, short
//                                        of them, is refused (CODE_NO_BEANS); the users hold none unless a
//                                        test's own call gives some (grantBeans); a closed or unknown one
//                                        CODE_CONTACT_GONE, one's own CODE_CONTACT_SELF; a worker (category 2,
//                                        object_id the worker's uid, whose account's phone a call reaches)
//                                        is paid the same way by pay_type 2 (the resume chain's bean rule)
//   GET service/user/rights-info         the user's rights: none (the stand-in's users hold no package or VIP)
//   GET service/payment/charge-package   the bean packages kept in `chargePackages`
//   GET service/payment/pay-type         the pay types kept in `payTypes` (none: the app's defaults)
//   POST service/payment/unified-pay     needs a session: an order for a package on sale, kept in
//                                        `orders` with what was posted, never paid here
//   GET service/integral/kaigong-bean    needs a session: the 开工豆 the user holds (as amount)
//   GET service/jobs/evaluate/words      the evaluation words by star level kept in `evaluationWords`
//   POST service/jobs/evaluate           needs a session: the user's evaluation of a contacted recruitment
//                                        (pid, ec_id the word chosen, contact_res, content), kept in
//                                        `evaluations`; the contact record then reads evaluated
//   GET service/util/find-job/mini-program the find-work mini program kept in `findJobMiniProgram` (none: data null)
//   POST service/util/slider/check       a web page's slider captcha (captcha_key, x, y) against the one
//                                        `captchas` holds for the key, within CAPTCHA_SLACK; each key checked once
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object CommonEndpoints {
    const val CODE_CONTACT_GONE = 30101
    const val CODE_NO_BEANS = 30102
    const val CODE_CONTACT_SELF = 30103
    const val CODE_NO_PACKAGE = 30104
    /** 开工豆 a contact costs. */
    const val CONTACT_BEANS = 1

    class City(val code: String, val parentCode: String, val shortName: String, val fullName: String = shortName)

    /** The national city data, each place with its parent's code ("1" for a province). */
    val cities = mutableListOf<City>()
    val blockWords = mutableListOf<String>()
    /** e.g. exit_app_dialog, share_dialog → 1 (on) or 0. */
    val complianceSwitches = mutableMapOf<String, Int>()

    class Version(val version: String, val content: String, val downloadUrl: String, val force: Boolean)

    @Volatile
    var latestVersion: Version? = null

    class InfoCompleteGuide(val conditionType: String, val buttonName: String, val message: String, val h5Url: String = "")

    /** The info-completion guide the backend answers, by scene. */
    val infoCompleteGuides = mutableMapOf<Int, InfoCompleteGuide>()

    /** The scenes whose feature the backend blocks for this user. */
    val blockedScenes = mutableSetOf<Int>()
    private const val CODE_BLOCKED = 810006

    class Media(val id: Int, val img: String, val url: String? = null, val urlType: Int = 0)
    class Banner(val id: Int, val position: String, val rollTime: Int, val medias: List<Media>)

    val banners = mutableListOf<Banner>()
    /** The work types the speech recognizer knows: id → name. */
    val workTypes = mutableMapOf<Long, String>()

    /**
     * The backend's settings, by key, answered both as system configuration fields (service/system/config)
     * and as keyed entries (service/system/config/raw): how often (seconds) the find-work list asks for new
     * recruitments, and whether the feature block (block-to-daltato) is in force. Tests may change them.
     */
    val systemConfig = java.util.concurrent.ConcurrentHashMap(mapOf("job_notice_interval_time" to "30", "block_for_dalta_to" to "1"))

    fun install(server: StandInServer) {
        installPayment(server)
        fun asked(request: ApiRequest, name: String) = request.param(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        server.routes.add("GET", "service/system/config") { request ->
            JsonObject().apply { asked(request, "field").forEach { k -> systemConfig[k]?.let { addProperty(k, it) } } }
        }
        server.routes.add("GET", "service/system/config/raw") { request ->
            JsonObject().apply {
                add("configs", JsonObject().apply {
                    asked(request, "keys").forEach { k ->
                        systemConfig[k]?.let { v -> add(k, JsonObject().apply { addProperty("sys_key", k); addProperty("sys_value", v); addProperty("status", 1) }) }
                    }
                })
            }
        }
        server.routes.add("GET", "service/util/all-city") { _ ->
            val all = synchronized(cities) { cities.toList() }
            fun node(c: City): JsonObject = JsonObject().apply {
                addProperty("city_code", c.code); addProperty("parent_code", c.parentCode)
                addProperty("city_short_name", c.shortName); addProperty("city_full_name", c.fullName)
                add("children", JsonArray().apply { all.filter { it.parentCode == c.code }.forEach { add(node(it)) } })
            }
            JsonObject().apply { add("list", JsonArray().apply { all.filter { it.parentCode == "1" }.forEach { add(node(it)) } }) }
        }
        // the older city list, asked when all-city answers none: every place of `cities` as a row under its parent
        server.routes.add("POST", "sys/get-all-city-list") { _ ->
            JsonArray().apply {
                synchronized(cities) { cities.toList() }.forEach { c ->
                    add(JsonObject().apply {
                        addProperty("city_code", c.code); addProperty("city_name", c.fullName)
                        addProperty("short_name", c.shortName); addProperty("parent_id", c.parentCode)
                    })
                }
            }
        }
        server.routes.add("GET", "service/system/safety-configure") { _ ->
            JsonObject().apply {
                add("block_word_dictionary", JsonArray().apply {
                    synchronized(blockWords) { blockWords.toList() }.forEach { w -> add(JsonObject().apply { addProperty("word", w) }) }
                })
            }
        }
        server.routes.add("GET", "service/system/compliance/switch") { _ ->
            JsonObject().apply {
                add("status", JsonObject().apply { synchronized(complianceSwitches) { complianceSwitches.toMap() }.forEach { (k, v) -> addProperty(k, v) } })
            }
        }
        server.routes.add("GET", "service/system/app/version/update") { _ ->
            latestVersion?.let { v ->
                JsonObject().apply {
                    addProperty("version", v.version); addProperty("content", v.content)
                    addProperty("download_url", v.downloadUrl); addProperty("is_force", if (v.force) 1 else 0)
                }
            }
        }
        server.routes.add("POST", "service/system/block-to-daltato") { request ->
            val scene = request.intParam("scene", 0)
            if (synchronized(blockedScenes) { scene in blockedScenes }) throw ApiError(CODE_BLOCKED, "该功能暂不可用")
            JsonObject()
        }
        server.routes.add("POST", "service/msgfeed/user-improve-info-rule") { request ->
            val guide = synchronized(infoCompleteGuides) { infoCompleteGuides[request.intParam("scene", 0)] }
            // no guide kept for the scene: no data (the chat page takes any answer as a guide to show)
            guide?.let {
                JsonObject().apply {
                    addProperty("condition_type", it.conditionType); addProperty("button_name", it.buttonName)
                    addProperty("message", it.message); addProperty("h5_url", it.h5Url)
                }
            }
        }
        // whether each asked dialog (types, a comma list) is due: 0 for each, as the stand-in keeps no gift or event to show
        server.routes.add("GET", "service/util/app/check-alert") { request ->
            JsonObject().apply { request.param("types")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { addProperty(it, 0) } }
        }
        server.routes.add("GET", "service/system/banner") { request ->
            val positions = request.param("position").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val chosen = synchronized(banners) { banners.toList() }.filter { positions.isEmpty() || it.position in positions }
            JsonObject().apply {
                add("banner_list", JsonArray().apply {
                    chosen.forEach { b ->
                        add(JsonObject().apply {
                            addProperty("id", b.id); addProperty("position", b.position); addProperty("roll_time", b.rollTime)
                            add("medias", JsonArray().apply {
                                b.medias.forEach { m ->
                                    add(JsonObject().apply {
                                        addProperty("id", m.id); addProperty("img", m.img)
                                        addProperty("url", m.url); addProperty("url_type", m.urlType)
                                    })
                                }
                            })
                        })
                    }
                })
            }
        }
        server.routes.add("POST", "service/util/llm/recognize/city-worktype") { request ->
            val text = request.param("text").orEmpty()
            val all = synchronized(cities) { cities.toList() }
            val byCode = all.associateBy { it.code }
            fun named(c: City) = text.contains(c.fullName) || (c.shortName.length >= 2 && text.contains(c.shortName))
            JsonObject().apply {
                add("city_list", JsonArray().apply {
                    all.filter { it.parentCode != "0" && named(it) }.forEach { c ->
                        val line = generateSequence(c) { byCode[it.parentCode] }.toList().reversed()
                        add(JsonObject().apply {
                            line.getOrNull(0)?.let { addProperty("province", it.fullName) }
                            line.getOrNull(1)?.let { addProperty("city", it.fullName) }
                            line.getOrNull(2)?.let { addProperty("county", it.fullName) }
                        })
                    }
                })
                add("work_type_list", JsonArray().apply {
                    synchronized(workTypes) { workTypes.toMap() }.filterValues { text.contains(it) }.forEach { (id, name) ->
                        add(JsonObject().apply { addProperty("id", id); addProperty("name", name) })
                    }
                })
            }
        }
        server.routes.add("POST", "service/contact/pre", needsSession = true) { request ->
            val (contacts, id, _) = contacted(request)
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val again = synchronized(WorkEndpoints.contacts) { contacts[id]?.contains(uid) == true }
            // A first contact is paid in beans (kind 2: the chain weighs the cost against the balance and,
            // when the balance is short, stops at its recharge link); contacting again is free (pay_type 0).
            val paid = if (request.param("category") == "2") 2 else 1
            JsonObject().apply {
                addProperty("can_contact", true); addProperty("pay_type", if (again) 0 else paid); addProperty("pay_type_kind", 2)
                addProperty("current_expend_beans", if (again) 0 else CONTACT_BEANS); addProperty("user_beans", beansOf(uid))
            }
        }
        server.routes.add("POST", "service/contact", needsSession = true) { request ->
            val (contacts, id, phone) = contacted(request)
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            synchronized(WorkEndpoints.contacts) {
                val contacted = contacts.getOrPut(id) { mutableSetOf() }
                if (uid !in contacted) {
                    if (!takeBeans(uid, CONTACT_BEANS)) throw ApiError(CODE_NO_BEANS, "开工豆不足，请先充值")
                    contacted.add(uid)
                    // a recruitment's first contact is one of both sides' contact records (by phone when it calls)
                    if (contacts === WorkEndpoints.contacts) synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.firstOrNull { it.pid == id } }?.let { job ->
                        val me = request.sessionUser.orEmpty()
                        val record = AppMainEndpoints.ContactRecord(me, UserEndpoints.profileOf(me)?.get("real_name")?.asString.orEmpty(),
                            job.phone, job.linkman, job.pid, if (request.param("mode") == "1") 1 else 2, System.currentTimeMillis())
                        synchronized(AppMainEndpoints.contactRecords) { AppMainEndpoints.contactRecords.add(record) }
                    }
                }
            }
            JsonObject().apply {
                if (request.param("mode") == "1") add("call_phones", JsonArray().apply { add(phone) })
            }
        }
        server.routes.add("GET", "service/integral/kaigong-bean", needsSession = true) { request ->
            JsonObject().apply { addProperty("amount", beansOf(WorkEndpoints.uidOf(request.sessionUser))) }
        }
        server.routes.add("GET", "service/jobs/evaluate/words") { _ ->
            JsonObject().apply {
                add("words_with_stars", JsonArray().apply {
                    synchronized(evaluationWords) { evaluationWords.toMap() }.forEach { (stars, words) ->
                        add(JsonObject().apply { addProperty("stars", stars); add("words", JsonArray().apply { words.forEach { add(it.deepCopy()) } }) })
                    }
                })
                addProperty("real_comments_integral", 0)
            }
        }
        server.routes.add("POST", "service/jobs/evaluate", needsSession = true) { request ->
            val pid = request.param("pid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "pid")
            val word = request.param("ec_id")?.toIntOrNull() ?: -1
            if (word < 0 && request.param("content").isNullOrBlank()) throw ApiError(GlobalCodes.BAD_REQUEST, "请选择评价")
            synchronized(evaluations) {
                if (evaluations.any { it.first == request.sessionUser && it.second.get("pid")?.asLong == pid }) throw ApiError(GlobalCodes.BAD_REQUEST, "已评价")
                evaluations += request.sessionUser!! to request.body.deepCopy()
            }
            JsonObject()
        }
        server.routes.add("GET", "service/util/find-job/mini-program") { _ -> findJobMiniProgram?.deepCopy() }
        server.routes.add("POST", "service/util/slider/check") { request ->
            val at = synchronized(captchas) { captchas.remove(request.param("captcha_key") ?: "") }
            val x = request.param("x")?.toIntOrNull()
            val y = request.param("y")?.toIntOrNull()
            JsonObject().apply {
                addProperty("status", at != null && x != null && y != null &&
                    Math.abs(x - at.first) <= CAPTCHA_SLACK && Math.abs(y - at.second) <= CAPTCHA_SLACK)
            }
        }
    }

    /** The words per star level (1 to 5): each {id, name, message, content_switch}. */
    val evaluationWords = sortedMapOf<Int, List<JsonObject>>()
    /** The evaluations given: the user's phone, then what was posted (pid, ec_id, contact_res, content). */
    val evaluations = mutableListOf<Pair<String, JsonObject>>()
    /** Whether [phone] evaluated recruitment [pid]. */
    fun evaluated(phone: String?, pid: Long) = synchronized(evaluations) { evaluations.any { it.first == phone && it.second.get("pid")?.asLong == pid } }
    /** The find-work mini program ({appId, path}) a test puts in. */
    @Volatile
    var findJobMiniProgram: JsonObject? = null
    /** The slider captchas the web pages show: key to where the piece fits (x, y). */
    val captchas = mutableMapOf<String, Pair<Int, Int>>()
    /** How far (px) a slid piece may land from its place. */
    const val CAPTCHA_SLACK = 5

    /** The beans each user (uid) holds: none, unless a test's own call gave some ([grantBeans]). */
    private val beans = mutableMapOf<Long, Int>()

    fun beansOf(uid: Long) = synchronized(beans) { beans[uid] } ?: 0

    /** Takes [count] beans from user [uid] when they hold that many: whether they were taken. */
    fun takeBeans(uid: Long, count: Int) = synchronized(beans) { (beansOf(uid) >= count).also { if (it) beans[uid] = beansOf(uid) - count } }

    /** A test's own call: user [phone] holds [count] beans (paying never completes here). */
    fun grantBeans(phone: String, count: Int) = synchronized(beans) { beans[WorkEndpoints.uidOf(phone)] = count }

    /** A bean package on sale, as a test puts it in `chargePackages`. */
    class ChargePackage(
        val id: Long, val beans: Int, val price: String, val priceOrigin: String = price,
        val label: String? = null, val recommended: Boolean = false, val validityMinutes: Int = 0,
    )

    val chargePackages = mutableListOf<ChargePackage>()
    /** The pay types the backend offers (1/6 WeChat, 2/7 Alipay); none: the app's own defaults. */
    val payTypes = mutableListOf<Int>()

    /** An order made through unified-pay: what was posted for it; nothing here pays it. */
    class Order(val orderSn: String, val user: String, val params: Map<String, String>) {
        @Volatile
        var paid = false
    }

    val orders = mutableListOf<Order>()

    private fun installPayment(server: StandInServer) {
        // The stand-in's users hold no rights (no package, no VIP): an empty answer.
        server.routes.add("GET", "service/user/rights-info", needsSession = true) { _ -> JsonObject() }
        server.routes.add("GET", "service/payment/charge-package") { _ ->
            JsonArray().apply {
                synchronized(chargePackages) { chargePackages.toList() }.forEach { p ->
                    add(JsonObject().apply {
                        addProperty("id", p.id); addProperty("package_num", p.beans); addProperty("price", p.price)
                        addProperty("price_origin", p.priceOrigin); addProperty("label", p.label)
                        addProperty("is_rec", if (p.recommended) 1 else 0); addProperty("package_num_validity", p.validityMinutes)
                    })
                }
            }
        }
        server.routes.add("GET", "service/payment/pay-type") { _ ->
            JsonArray().apply { synchronized(payTypes) { payTypes.toList() }.forEach { add(it) } }
        }
        server.routes.add("POST", "service/payment/unified-pay", needsSession = true) { request ->
            val packageId = request.param("package_id")?.toLongOrNull()
            if (packageId != null && synchronized(chargePackages) { chargePackages.none { it.id == packageId } }) {
                throw ApiError(CODE_NO_PACKAGE, "套餐已下架")
            }
            val params = request.body.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
            val order = synchronized(orders) { Order("SO" + (1000 + orders.size + 1), request.sessionUser!!, params).also { orders.add(it) } }
            JsonObject().apply {
                addProperty("order_sn", order.orderSn)
                // What WeChat's pay request takes; the order stays unpaid until WeChat answers.
                addProperty("order_info", JsonObject().apply {
                    addProperty("prepayid", order.orderSn); addProperty("package", "Sign=WXPay")
                    addProperty("noncestr", order.orderSn); addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                }.toString())
            }
        }
    }

    /** Each worker's (uid) contacts: the uids of those who contacted them. */
    val workerContacts = mutableMapOf<Long, MutableSet<Long>>()

    /**
     * What a contact is about: a recruitment (category 1) or a worker with an account (category 2, object_id the
     * uid), as the contacts kept for its kind, its id and the number a call reaches.
     */
    private fun contacted(request: ApiRequest): Triple<MutableMap<Long, MutableSet<Long>>, Long, String> {
        if (request.param("category") != "2") return contactedJob(request).let { Triple(WorkEndpoints.contacts, it.pid, it.phone) }
        val worker = request.param("object_id")?.toDoubleOrNull()?.toLong()
        val phone = UserEndpoints.uidsByPhone.entries.firstOrNull { it.value.toLong() == worker }?.key
            ?: throw ApiError(CODE_CONTACT_GONE, "该信息已失效")
        if (worker == WorkEndpoints.uidOf(request.sessionUser)) throw ApiError(CODE_CONTACT_SELF, "不能联系自己")
        return Triple(workerContacts, worker!!, phone)
    }

    /** The recruitment a contact is about (category 1), if it may be contacted by the caller. */
    private fun contactedJob(request: ApiRequest): WorkEndpoints.Job {
        val pid = request.param("object_id")?.toDoubleOrNull()?.toLong()
        val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.firstOrNull { it.pid == pid } }
        if (request.param("category") != "1" || job == null || RecruitEndpoints.isClosed(job.pid)) {
            throw ApiError(CODE_CONTACT_GONE, "该信息已失效")
        }
        if (job.uid == WorkEndpoints.uidOf(request.sessionUser)) throw ApiError(CODE_CONTACT_SELF, "不能联系自己")
        return job
    }
}
