// Stand-in backend (stubs/server), part appwork: the recruitment and worker-list endpoints of the
// app's work module (com.torlanex.workimpl.net.MApiOfWork). It keeps recruitments in memory, seeded
// with a few, newest last:
//   POST service/jobs/list/mix     one page of recruitments (page, page_size, city_code, work_type),
//                                  live ones first, then newest first; answers list, sess_data, plan
//   POST service/jobs/list/newest  the same page ordered by create_time only
//   GET  service/jobs/detail       one recruitment (pid) with its publisher, or code 404
//   POST service/jobs/publish      needs a session: checks and stores a recruitment of the user, which
//                                  then leads the lists; answers work_info (id, pid, status 1 = live)
//   POST service/resume/list       one page of worker cards (page, page_size, city_code, work_type)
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

    class Job(
        val pid: Long, val uid: Long, val title: String, val description: String, val phone: String,
        val linkman: String, val cityCode: String, val cityName: String, val address: String,
        val workTypes: List<Pair<Long, String>>, val createTime: Long,
    ) {
        val deadline = createTime + VALID_DAYS * DAY
    }

    class Worker(val uid: Long, val name: String, val gender: Int, val age: Int, val workYear: Int,
                 val cityCode: String, val cityName: String, val workTypes: List<Pair<Long, String>>, val introduce: String)

    private val CITIES = mapOf("510100" to "成都", "500100" to "重庆", "110100" to "北京")

    /** The recruitments kept (RecruitEndpoints answers "my recruitments" from them too). */
    val jobs = mutableListOf<Job>()

    fun install(server: StandInServer) {
        val now = System.currentTimeMillis() / 1000
        jobs += Job(1001, 9001, "招钢筋工5名", "成都高新区住宅项目招钢筋工5名，日结，包住。", "13800000001", "王工",
            "510100", "成都", "高新区天府大道", listOf(101L to "钢筋工"), now - 3 * 3600)
        jobs += Job(1002, 9002, "招木工班组", "重庆渝北商业体模板工程，需木工班组一个，按方量结算。", "13800000002", "李老板",
            "500100", "重庆", "渝北区新牌坊", listOf(102L to "木工"), now - 2 * 3600)
        jobs += Job(1003, 9003, "招水电工2名", "北京朝阳装修项目，水电工2名，经验3年以上。", "13800000003", "张经理",
            "110100", "北京", "朝阳区望京", listOf(103L to "水电工"), now - 3600)
        val workers = listOf(
            Worker(8001, "刘师傅", 1, 42, 15, "510100", "成都", listOf(101L to "钢筋工"), "从业15年，带过10人班组。"),
            Worker(8002, "陈师傅", 1, 35, 8, "500100", "重庆", listOf(102L to "木工"), "模板、木方都熟。"),
            Worker(8003, "赵师傅", 2, 38, 10, "110100", "北京", listOf(103L to "水电工"), "持电工证。"),
        )

        fun page(request: ApiRequest, newest: Boolean): JsonObject {
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 15).coerceIn(1, 50)
            val city = request.param("city_code")?.takeIf { it.isNotBlank() && it != "1" }
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }
            val nowS = System.currentTimeMillis() / 1000
            val all = synchronized(jobs) { jobs.toList() }
                .filter { city == null || it.cityCode == city }
                .filter { workType.isNullOrEmpty() || it.workTypes.any { (id, _) -> id in workType } }
                .sortedWith(if (newest) compareByDescending { it.createTime }
                            else compareBy<Job> { if (it.deadline > nowS) 0 else 1 }.thenByDescending { it.createTime })
            val list = JsonArray()
            all.drop((page - 1) * size).take(size).forEach { job ->
                list.add(JsonObject().apply {
                    addProperty("layout_type", 0)
                    add("work_info", project(job, nowS))
                    add("publish_user", publisher(job))
                })
            }
            return JsonObject().apply {
                add("list", list)
                addProperty("sess_data", "p$page")
                addProperty("plan", if (newest) "newest" else "mix")
            }
        }

        server.routes.add("POST", "service/jobs/list/mix") { page(it, newest = false) }
        server.routes.add("POST", "service/jobs/list/newest") { page(it, newest = true) }

        server.routes.add("GET", "service/jobs/detail") { request ->
            val pid = request.param("pid")?.toLongOrNull()
            val job = synchronized(jobs) { jobs.firstOrNull { it.pid == pid } }
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "招工信息不存在或已删除")
            JsonObject().apply {
                add("project", project(job, System.currentTimeMillis() / 1000))
                add("publish_user", publisher(job))
                add("my_info", JsonObject().apply { addProperty("uid", uidOf(request.sessionUser)) })
            }
        }

        server.routes.add("POST", "service/jobs/publish", needsSession = true) { request ->
            val description = request.param("pro_description")?.trim().orEmpty()
            if (description.length < 5) throw ApiError(CODE_BAD_DESCRIPTION, "请填写招工详情（至少5个字）")
            val phone = request.param("telphone")?.trim().orEmpty()
            if (!Regex("1\\d{10}").matches(phone)) throw ApiError(CODE_BAD_PHONE, "请输入正确的联系电话")
            val workTypeIds = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
            if (workTypeIds.isEmpty()) throw ApiError(CODE_NO_WORK_TYPE, "请选择工种")
            val cityCode = request.param("address_code")?.takeIf { it.isNotBlank() }
                ?: request.param("lbs_city_code")?.takeIf { it.isNotBlank() }
                ?: throw ApiError(CODE_NO_ADDRESS, "请选择招工城市")
            val job = synchronized(jobs) {
                // An id naming one of the user's own recruitments edits it in place (same pid).
                val old = jobs.firstOrNull { it.pid == request.param("id")?.toLongOrNull() && it.uid == uidOf(request.sessionUser) }
                val pid = old?.pid ?: ((jobs.maxOfOrNull { it.pid } ?: 1000) + 1)
                Job(pid, uidOf(request.sessionUser), description.take(12), description, phone,
                    request.param("linkman_name")?.takeIf { it.isNotBlank() } ?: "老板",
                    cityCode, CITIES[cityCode] ?: cityCode, request.param("address").orEmpty(),
                    workTypeIds.map { it to "工种$it" }, System.currentTimeMillis() / 1000).also { if (old != null) jobs[jobs.indexOf(old)] = it else jobs.add(it) }
            }
            JsonObject().apply {
                add("work_info", JsonObject().apply {
                    addProperty("id", job.pid)
                    addProperty("pid", job.pid)
                    addProperty("status", 1)
                    addProperty("pub_type", "1")
                    addProperty("deadline", job.deadline)
                })
            }
        }

        server.routes.add("POST", "service/resume/list") { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 15).coerceIn(1, 50)
            val city = request.param("city_code")?.takeIf { it.isNotBlank() && it != "1" }
            val workType = request.param("work_type")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0 }
            val list = JsonArray()
            workers.filter { city == null || it.cityCode == city }
                .filter { workType.isNullOrEmpty() || it.workTypes.any { (id, _) -> id in workType } }
                .drop((page - 1) * size).take(size).forEach { w ->
                    list.add(JsonObject().apply {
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
                    })
                }
            JsonObject().apply { add("list", list); addProperty("session_id", "r$page") }
        }
    }

    internal fun uidOf(sessionUser: String?): Long = sessionUser?.toLongOrNull() ?: 0L

    private fun project(job: Job, now: Long) = JsonObject().apply {
        addProperty("id", job.pid)
        addProperty("pid", job.pid)
        addProperty("status", 1)
        addProperty("is_full_tag", 1)
        addProperty("is_online", 1)
        addProperty("is_expired", if (job.deadline <= now) 1 else 0)
        addProperty("pro_title", job.title)
        addProperty("pro_description", job.description)
        addProperty("address", job.address)
        addProperty("telphone", job.phone)
        addProperty("linkman_name", job.linkman)
        addProperty("create_time", job.createTime)
        addProperty("deadline", job.deadline)
        add("city", JsonObject().apply { addProperty("city_no", job.cityCode); addProperty("city_name", job.cityName) })
        add("tags", JsonArray().apply {
            job.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("type", 0); addProperty("name", name) }) }
        })
    }

    private fun publisher(job: Job) = JsonObject().apply {
        addProperty("uid", job.uid)
        addProperty("username", job.linkman)
    }
}
