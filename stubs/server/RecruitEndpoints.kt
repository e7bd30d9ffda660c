// Stand-in backend (stubs/server), part workpub: publishing and managing one's own recruitments.
// Nothing is seeded: it answers from what the user posted here (drafts) and through
// WorkEndpoints' service/jobs/publish (WorkEndpoints.jobs, where an "id" edits in place).
//   POST service/jobs/publish/step-one  needs a session: a draft from the description alone
//                                       (status 7 = 待发布); answers pid, status, pro_description
//   GET  service/jobs/v2/self-list      needs a session: the user's recruitments, newest first;
//                                       status 0 all, 1 正在招, 7 待发布, 3 未通过, 4 已关闭, 8 the live ones
//                                       the find-worker tab asks for (rows carry lv3_work_type_tags);
//                                       paged by pg/pagesize (status 0: next_state); project_list; each row
//                                       with pub_type/enterprise_id (a company's: see WorkEndpoints' publish),
//                                       its sticking (stick_info, operate_stick_status 2 while stuck), its mass
//                                       message (MessageEndpoints.massBombs) and counts (num_info)
//   POST service/jobs/full, jobs/full-tag  needs a session: status 0 marks one's own recruitment (pid) full
//                                       (is_full 1 in self-list, is_full_tag 0 in its detail), another status
//                                       takes the mark away
//   POST standin/job/sign-up            (the stand-in's own, for tests) a worker applies to recruitment pid
//                                       (uid, name, head_pic, work_type, work_type_name); kept as posted
//   GET  service/jobs/sign-up-today     needs a session: signUpWorkerNum, the applications to the user's
//                                       recruitments made today and not yet answered
//   GET  service/jobs/sign-up/pending   needs a session: the unanswered application id (else the first),
//                                       with who applied, for which recruitment, and nextId (0: none after it)
//   POST service/worker/sign-up/{id}/handle  needs a session: the recruiter's answer (apply_invite) to
//                                       an application to one of their recruitments; it leaves the pending ones
//   POST service/jobs/stop              needs a session: closes one's own recruitment (pid), which
//                                       then leaves WorkEndpoints' lists; its row: approval_status 1, is_expired 1 (已关闭)
//   POST service/jobs/republish         needs a session: one's own closed, full or expired recruitment (pid) live
//                                       again for another term under its pid; answers status 1
//   POST service/jobs/sticky, service/jobs/refresh, service/jobs/vip-open
//                                       paid services: answer CODE_UNPAID unless the user was
//                                       granted them (grantPaid, a test's own call); a sticking (action
//                                       online: city_code, day_num/hour_num) is kept, action offline takes
//                                       it down (free)
//                                       (refresh unpaid: needBuy 1, the app's purchase page)
//   GET  service/jobs/self-list-confirm needs a session: the user's live recruitments, not full, whose term ends within
//                                       3 days (deadline: the seconds left), asked whether they still hire
//   POST service/jobs/renewal           needs a session: paid (status 0 unpaid): a new term for one's own recruitment (status 1)
//   GET  service/activity/annual/configs  the annual package's rights: none (annual_consume_num 0)
//   POST service/jobs/delete            needs a session: one's own recruitment or draft gone from every list
//   GET  service/jobs/mass-bomb/config  needs a session: 群发's settings: the user's greeting in use (communication_template),
//                                       their WeChat for exchanges (exchange_wx), the packages of activity type 7 (num_to_beans)
//   POST service/jobs/{pid}/mass-bomb   needs a session: paid: a mass message (bomb_num) for one's own recruitment, kept
//                                       in MessageEndpoints.massBombs; CODE_UNPAID unless granted
// Drafts (待发布) are kept here: step-one's and the publish form's (pending_stage 1, WorkEndpoints); the
// detail answers them to their owner; publishing one by its id takes it away under the same pid.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object RecruitEndpoints {
    const val CODE_BAD_DESCRIPTION = 20101
    const val CODE_NOT_YOURS = 20102
    const val CODE_UNPAID = 20103

    private class SignUp(val id: Long, val pid: Long, val worker: JsonObject, val time: Long) { var answer = 0 }

    /** The users' drafts (待发布): the step-one descriptions and the forms left with pending_stage 1. */
    private val drafts = mutableListOf<WorkEndpoints.Job>()
    private val closed = mutableSetOf<Long>()
    private val full = mutableSetOf<Long>()
    private val signUps = mutableListOf<SignUp>()
    private val paidUsers = mutableSetOf<Long>()
    /** The recruitments stuck on top: the cities and the end (seconds). */
    private val stickings = mutableMapOf<Long, Pair<List<String>, Long>>()

    fun stickingOf(pid: Long) = synchronized(stickings) { stickings[pid] }?.takeIf { it.second > System.currentTimeMillis() / 1000 }

    /** The recruiter's answer (apply_invite) to application [id], 0 before one. */
    fun signUpAnswer(id: Long) = synchronized(signUps) { signUps.firstOrNull { it.id == id }?.answer ?: 0 }

    fun isClosed(pid: Long) = synchronized(closed) { pid in closed }

    fun isFull(pid: Long) = synchronized(full) { pid in full }

    /** Recruitment [pid] live again (no longer closed). */
    fun reopen(pid: Long) = synchronized(closed) { closed.remove(pid) }

    /** User [uid]'s draft [pid], if there is one. */
    fun draftOf(pid: Long?, uid: Long) = synchronized(drafts) { drafts.firstOrNull { it.pid == pid && it.uid == uid } }

    fun maxDraftPid(): Long = synchronized(drafts) { drafts.maxOfOrNull { it.pid } } ?: 0

    /** Keeps a draft of user [uid]'s: made by [make] with the pid of their draft [id], else a new pid. */
    fun keepDraft(uid: Long, id: Long?, make: (Long) -> WorkEndpoints.Job): WorkEndpoints.Job {
        val old = draftOf(id, uid)
        val draft = make(old?.pid ?: WorkEndpoints.nextPid())
        synchronized(drafts) { drafts.remove(old); drafts.add(draft) }
        return draft
    }

    /** Takes user [uid]'s draft [id] away to be published; answers its pid, or null when it is not theirs. */
    fun takeDraft(uid: Long, id: Long?): Long? = synchronized(drafts) { draftOf(id, uid)?.also { drafts.remove(it) }?.pid }

    /** The recruitment's state as the detail and the lists answer it: 7 待发布, 4 closed, 1 live. */
    fun statusOf(pid: Long, draft: Boolean) = when {
        draft -> 7
        isClosed(pid) -> 4
        else -> 1
    }

    /** A test's own call: the user (session phone) has paid for top/refresh/VIP. */
    fun grantPaid(user: String) = synchronized(paidUsers) { paidUsers.add(WorkEndpoints.uidOf(user)) }

    /** Whether the user (session phone) was granted the paid services. */
    fun isPaid(user: String?) = synchronized(paidUsers) { WorkEndpoints.uidOf(user) in paidUsers }

    fun install(server: StandInServer) {
        server.routes.add("POST", "service/jobs/publish/step-one", needsSession = true) { request ->
            val description = request.param("pro_description")?.trim().orEmpty()
            if (description.isEmpty()) throw ApiError(CODE_BAD_DESCRIPTION, "请填写招工详情")
            val draft = keepDraft(WorkEndpoints.uidOf(request.sessionUser), null) { pid ->
                WorkEndpoints.Job(pid, WorkEndpoints.uidOf(request.sessionUser), description.take(12), description, "", "", "", "", "",
                    emptyList(), System.currentTimeMillis() / 1000)
            }
            JsonObject().apply {
                addProperty("pid", draft.pid)
                addProperty("status", 7)
                addProperty("pro_description", draft.description)
            }
        }

        server.routes.add("GET", "service/jobs/v2/self-list", needsSession = true) { request ->
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val status = request.intParam("status", 0)
            val size = request.intParam("pagesize", 20).coerceIn(1, 50)
            val page = if (status == 0) request.param("next_state")?.toIntOrNull() ?: 1 else request.intParam("pg", 1)
            val now = System.currentTimeMillis() / 1000
            val live = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == uid } }
                .map { job -> Triple(job.createTime, if (job.pid in closed || job.deadline <= now) 4 else 1, row(job, now)) }
            val items = live + synchronized(drafts) { drafts.filter { it.uid == uid } }.map { d -> Triple(d.createTime, 7, row(d, now)) }
            val chosen = items.filter { status == 0 || it.second == status || status == 8 && it.second == 1 }.sortedByDescending { it.first }
            val list = JsonArray()
            chosen.drop((page - 1) * size).take(size).forEach { (time, st, o) ->
                o.addProperty("status", st)
                // the review (the stand-in passes every posted one): a closed one is read as passed and offline
                if (st != 7) o.addProperty("approval_status", 1)
                o.addProperty("create_time", time)
                list.add(o)
            }
            JsonObject().apply {
                add("project_list", list)
                addProperty("next_state", if (page * size < chosen.size) (page + 1).toString() else "")
            }
        }

        // the lists' call and the detail page's (jobs/full-tag, on the api host)
        for (path in listOf("service/jobs/full", "jobs/full-tag")) {
            server.routes.add("POST", path, needsSession = true) { request ->
                val pid = ownPid(request)
                synchronized(full) { if (request.intParam("status", 0) == 0) full.add(pid) else full.remove(pid) }
                null
            }
        }

        server.routes.add("POST", "standin/job/sign-up") { request ->
            val pid = request.param("pid")?.toLongOrNull() ?: throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
            val worker = JsonObject().apply {
                addProperty("uid", request.param("uid")?.toLongOrNull() ?: 0L)
                addProperty("name", request.param("name"))
                addProperty("headPic", request.param("head_pic"))
                addProperty("roleType", 1)
                add("workTypes", JsonArray().apply {
                    add(JsonObject().apply { addProperty("code", request.param("work_type")?.toLongOrNull()); addProperty("name", request.param("work_type_name")) })
                })
            }
            synchronized(signUps) { SignUp(signUps.size + 1L, pid, worker, System.currentTimeMillis() / 1000).also { signUps.add(it) }.id }
                .let { JsonObject().apply { addProperty("id", it) } }
        }

        /** The unanswered applications to the session user's recruitments, in the order made. */
        fun pendingOf(request: ApiRequest): List<SignUp> {
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val own = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == uid }.map { it.pid }.toSet() }
            return synchronized(signUps) { signUps.filter { it.pid in own && it.answer == 0 } }
        }

        server.routes.add("GET", "service/jobs/sign-up-today", needsSession = true) { request ->
            val today = System.currentTimeMillis() / 1000 / 86_400
            JsonObject().apply { addProperty("signUpWorkerNum", pendingOf(request).count { it.time / 86_400 == today }) }
        }

        server.routes.add("GET", "service/jobs/sign-up/pending", needsSession = true) { request ->
            val pending = pendingOf(request)
            val at = request.param("id")?.toLongOrNull()?.let { id -> pending.indexOfFirst { it.id == id } } ?: 0
            val item = pending.getOrNull(at) ?: return@add null
            val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.first { it.pid == item.pid } }
            JsonObject().apply {
                addProperty("id", item.id)
                addProperty("nextId", pending.getOrNull(at + 1)?.id ?: 0L)
                add("workerInfo", item.worker)
                add("jobInfo", JsonObject().apply {
                    addProperty("pro_title", job.title)
                    add("work_types", JsonArray().apply { job.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("code", id); addProperty("name", name) }) } })
                })
            }
        }

        server.routes.add("POST", "service/worker/sign-up/{id}/handle", needsSession = true) { request ->
            val item = pendingOf(request).firstOrNull { it.id == request.pathParams["id"]?.toLongOrNull() }
                ?: throw ApiError(CODE_NOT_YOURS, "报名信息不存在")
            synchronized(signUps) { item.answer = request.intParam("apply_invite", 0) }
            null
        }

        server.routes.add("POST", "service/jobs/stop", needsSession = true) { request ->
            val pid = ownPid(request)
            synchronized(closed) { closed.add(pid) }
            JsonObject().apply { addProperty("pid", pid); addProperty("status", 4) }
        }

        server.routes.add("POST", "service/jobs/republish", needsSession = true) { request ->
            val pid = ownPid(request)
            synchronized(WorkEndpoints.jobs) {
                val job = WorkEndpoints.jobs.firstOrNull { it.pid == pid } ?: throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
                // live again from now (a new term), under its pid
                WorkEndpoints.jobs[WorkEndpoints.jobs.indexOf(job)] = WorkEndpoints.Job(job.pid, job.uid, job.title, job.description, job.phone,
                    job.linkman, job.cityCode, job.cityName, job.address, job.workTypes, System.currentTimeMillis() / 1000, job.pubType, job.enterpriseId, job.location, job.employmentType)
            }
            synchronized(closed) { closed.remove(pid) }
            synchronized(full) { full.remove(pid) }
            JsonObject().apply { addProperty("status", 1) }
        }

        for (path in listOf("service/jobs/sticky", "service/jobs/refresh", "service/jobs/vip-open")) {
            server.routes.add("POST", path, needsSession = true) { request ->
                val pid = ownPid(request)
                val sticky = path == "service/jobs/sticky"
                // Taking a sticking down is free; anything else is paid.
                if (sticky && request.param("action") == "offline") {
                    synchronized(stickings) { stickings.remove(pid) } ?: throw ApiError(CODE_NOT_YOURS, "该招工信息未置顶")
                    return@add JsonObject().apply { addProperty("pid", pid); addProperty("need_buy", 0) }
                }
                if (!synchronized(paidUsers) { WorkEndpoints.uidOf(request.sessionUser) in paidUsers }) {
                    // an unpaid refresh is answered as the app reads it: needBuy 1 (its purchase page)
                    if (path == "service/jobs/refresh") return@add JsonObject().apply { addProperty("pid", pid); addProperty("needBuy", 1) }
                    throw ApiError(CODE_UNPAID, "该服务需要付费开通")
                }
                if (sticky) {
                    val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.firstOrNull { it.pid == pid } } ?: throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
                    val cities = request.param("city_code")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty().ifEmpty { listOf(job.cityCode) }
                    val hours = request.intParam("day_num", 0) * 24 + request.intParam("hour_num", 0)
                    synchronized(stickings) { stickings[pid] = cities.map { if (it == job.cityCode) job.cityName else it } to System.currentTimeMillis() / 1000 + maxOf(hours, 24) * 3600L }
                }
                JsonObject().apply { addProperty("pid", pid); addProperty("need_buy", 0); addProperty("needBuy", 0) }
            }
        }

        // the user's live recruitments (not full) whose term ends within CONFIRM_DAYS: asked whether they still hire
        server.routes.add("GET", "service/jobs/self-list-confirm", needsSession = true) { request ->
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val now = System.currentTimeMillis() / 1000
            val due = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == uid } }
                .filter { !isClosed(it.pid) && !isFull(it.pid) && it.deadline > now && it.deadline - now <= CONFIRM_DAYS * 86_400L }
            JsonObject().apply {
                add("list", JsonArray().apply {
                    due.forEach { job -> add(JsonObject().apply {
                        addProperty("pid", job.pid); addProperty("title", job.title); addProperty("pub_type", job.pubType)
                        addProperty("deadline", job.deadline - now)
                    }) }
                })
            }
        }
        // 延长招聘 (paid in beans): a new term for one's own recruitment from now (status 1), unless unpaid (status 0)
        server.routes.add("POST", "service/jobs/renewal", needsSession = true) { request ->
            val pid = ownPid(request)
            if (!synchronized(paidUsers) { WorkEndpoints.uidOf(request.sessionUser) in paidUsers }) return@add JsonObject().apply { addProperty("status", 0) }
            synchronized(WorkEndpoints.jobs) {
                val job = WorkEndpoints.jobs.firstOrNull { it.pid == pid } ?: throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
                WorkEndpoints.jobs[WorkEndpoints.jobs.indexOf(job)] = WorkEndpoints.Job(job.pid, job.uid, job.title, job.description, job.phone,
                    job.linkman, job.cityCode, job.cityName, job.address, job.workTypes, System.currentTimeMillis() / 1000, job.pubType, job.enterpriseId, job.location, job.employmentType)
            }
            JsonObject().apply { addProperty("status", 1) }
        }
        // the annual package's rights of a kind (annual_equity_type, 5 refreshing): the stand-in's users hold none
        server.routes.add("GET", "service/activity/annual/configs") { _ ->
            JsonObject().apply { add("privileges", JsonArray()); addProperty("normal_equity_rest_num", 0); addProperty("annual_consume_num", 0) }
        }
        // deletes one's own recruitment or draft: it leaves every list
        server.routes.add("POST", "service/jobs/delete", needsSession = true) { request ->
            val pid = ownPid(request)
            synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.removeAll { it.pid == pid } }
            synchronized(drafts) { drafts.removeAll { it.pid == pid } }
            synchronized(closed) { closed.remove(pid) }
            synchronized(full) { full.remove(pid) }
            synchronized(stickings) { stickings.remove(pid) }
            null
        }
        // 群发's settings for the session user: their greeting in use as the template, the WeChat number they gave for
        // exchanges, the mass-message packages on sale (activity type 7) as people counts; no age ranges are kept
        server.routes.add("GET", "service/jobs/mass-bomb/config", needsSession = true) { request ->
            val profile = UserEndpoints.profileOf(request.sessionUser)
            val picked = profile?.get("chat_hi_word_default_word_idx")?.asString?.toLongOrNull()
            val packages = synchronized(MessageEndpoints.customConfigs) { MessageEndpoints.customConfigs["7"]?.getAsJsonArray("privileges")?.deepCopy() }
            JsonObject().apply {
                addProperty("communication_template", synchronized(MessageEndpoints.greetings) { MessageEndpoints.greetings.firstOrNull { it.id == picked }?.word } ?: "")
                addProperty("exchange_wx", profile?.get("wechat")?.asString ?: "")
                add("num_to_beans", JsonArray().apply {
                    packages?.map { it.asJsonObject }?.forEach { p -> add(JsonObject().apply {
                        addProperty("num", p.get("equity_call_times")?.asInt); addProperty("packageShowName", p.get("show_name")?.asString)
                        addProperty("beans", p.get("actual_price")?.asString?.toBigDecimalOrNull()?.toInt())
                    }) }
                })
                add("age_enums", JsonArray())
            }
        }
        // 群发 (paid): a mass message for one's own recruitment, kept in MessageEndpoints.massBombs; unpaid, CODE_UNPAID
        server.routes.add("POST", "service/jobs/{pid}/mass-bomb", needsSession = true) { request ->
            val pid = request.pathParams["pid"]?.toLongOrNull()
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            if (synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.none { it.pid == pid && it.uid == uid } }) throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
            if (!synchronized(paidUsers) { uid in paidUsers }) throw ApiError(CODE_UNPAID, "该服务需要付费开通")
            val bomb = JsonObject().apply {
                addProperty("status", 1); addProperty("bomb_num", request.intParam("bomb_num", 0))
                addProperty("has_bomb_num", 0); addProperty("bomb_num_unread", 0)
            }
            synchronized(MessageEndpoints.massBombs) { MessageEndpoints.massBombs[pid!!] = bomb }
            JsonObject().apply { addProperty("pid", pid) }
        }
    }

    /** How many days before its term ends a live recruitment is put to its owner (self-list-confirm). */
    private const val CONFIRM_DAYS = 3

    /** One row of "my recruitments": the recruitment with its paid extras (置顶, 群发, 企业) and counts. */
    private fun row(job: WorkEndpoints.Job, now: Long) = JsonObject().apply {
        addProperty("pid", job.pid)
        addProperty("title", job.title)
        addProperty("pro_title", job.title)
        addProperty("pro_description", job.description)
        addProperty("address", job.address)
        addProperty("city_code", job.cityCode)
        addProperty("city_name", job.cityName)
        addProperty("deadline", job.deadline)
        addProperty("is_expired", if (job.deadline <= now || isClosed(job.pid)) 1 else 0)
        addProperty("is_full", if (isFull(job.pid)) 1 else 0)
        addProperty("pub_type", job.pubType)
        addProperty("enterprise_id", job.enterpriseId)
        val stuck = stickingOf(job.pid)
        // 2: stuck on top now (the action takes it down); 0: it may be stuck
        addProperty("operate_stick_status", if (stuck != null) 2 else 0)
        add("stick_info", JsonObject().apply {
            addProperty("stick_status", if (stuck != null) 1 else 0)
            add("stick_scope", JsonArray().apply {
                stuck?.first?.forEach { city -> add(JsonObject().apply { addProperty("city", city); addProperty("expire_time_unix", stuck.second) }) }
            })
        })
        synchronized(MessageEndpoints.massBombs) { MessageEndpoints.massBombs[job.pid]?.deepCopy() }?.let { add("mass_bomb", it) }
        add("num_info", WorkEndpoints.numInfo(job.pid))
        add("lv3_work_type_tags", JsonArray().apply { job.workTypes.forEach { (id, name) -> add(JsonObject().apply { addProperty("code", id.toString()); addProperty("name", name) }) } })
    }

    /** The request's pid when it names one of the user's own recruitments or drafts. */
    private fun ownPid(request: ApiRequest): Long {
        val uid = WorkEndpoints.uidOf(request.sessionUser)
        val pid = request.param("pid")?.toDoubleOrNull()?.toLong()
        val own = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.any { it.pid == pid && it.uid == uid } } ||
            synchronized(drafts) { drafts.any { it.pid == pid && it.uid == uid } }
        if (pid == null || !own) throw ApiError(CODE_NOT_YOURS, "招工信息不存在")
        return pid
    }
}
