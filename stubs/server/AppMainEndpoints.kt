// Stand-in backend (stubs/server), part appmain: the app shell's calls
// (com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt), answered from what WorkEndpoints keeps:
//   GET service/contact/more-job   one page (page, 20 a page) of the recruitments user uid publishes,
//                                  newest first, each with the publisher's name (show_name), and the
//                                  publisher's name as nick_name; no uid or no recruitment: an empty list
//   GET service/contact/record-list   the signed-in user's contact records within 30 days (type 1 who
//                                  contacted me, 2 whom I contacted; contact_type 1 by phone only),
//                                  newest first, paged; each with the other side, the recruitment
//                                  (identity 1 when it is the other side's), whether it is still open
//   GET service/contact/job-record-list  who contacted the signed-in user about their recruitment pid
//   POST standin/contact/record     a contact between two users (caller, target: phones; names; pid;
//                                  contact_type), kept in `contactRecords`, where a recruitment's first
//                                  contact through service/contact (CommonEndpoints) is kept too
//   GET service/user/follow/chat/text  the follow-up chat texts (content), those a test puts in `followChatTexts`
//   POST service/util/sensitive-words/check  whether words hold one of CommonEndpoints' block words
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object AppMainEndpoints {
    private const val PAGE_SIZE = 20
    private const val RECORD_DAYS = 30L

    /** A contact between two users (phones), as a test posts it. */
    class ContactRecord(
        val caller: String, val callerName: String, val target: String, val targetName: String,
        val pid: Long, val contactType: Int, val time: Long,
    )

    val contactRecords = mutableListOf<ContactRecord>()

    /** The follow-up chat texts the backend offers. */
    val followChatTexts = mutableListOf<String>()

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/user/follow/chat/text") {
            JsonObject().apply { add("content", JsonArray().apply { synchronized(followChatTexts) { followChatTexts.toList() }.forEach { add(it) } }) }
        }
        server.routes.add("POST", "service/util/sensitive-words/check") { request ->
            val words = request.param("words").orEmpty()
            val blocked = synchronized(CommonEndpoints.blockWords) { CommonEndpoints.blockWords.any { it.isNotEmpty() && words.contains(it) } }
            JsonObject().apply { addProperty("has_sensitive_words", blocked) }
        }
        server.routes.add("GET", "service/contact/more-job") { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val uid = request.param("uid")?.toLongOrNull()
            val mine = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { uid != null && it.uid == uid } }
                .sortedWith(compareByDescending<WorkEndpoints.Job> { it.createTime }.thenByDescending { it.pid })
            val list = JsonArray()
            mine.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { job ->
                list.add(JsonObject().apply {
                    addProperty("id", job.pid)
                    addProperty("title", job.title)
                    addProperty("detail", job.description)
                    addProperty("address", listOf(job.cityName, job.address).filter { it.isNotEmpty() }.joinToString(" "))
                    add("user_info", JsonObject().apply { addProperty("show_name", job.linkman) })
                })
            }
            JsonObject().apply {
                add("list", list)
                addProperty("nick_name", mine.firstOrNull()?.linkman.orEmpty())
            }
        }
        server.routes.add("POST", "standin/contact/record") { request ->
            val record = ContactRecord(
                request.param("caller").orEmpty(), request.param("caller_name").orEmpty(),
                request.param("target").orEmpty(), request.param("target_name").orEmpty(),
                request.param("pid")?.toLongOrNull() ?: 0L, request.intParam("contact_type", 2), System.currentTimeMillis(),
            )
            synchronized(contactRecords) { contactRecords.add(record) }
            JsonObject()
        }
        server.routes.add("GET", "service/contact/record-list", needsSession = true) { request ->
            val me = request.sessionUser.orEmpty()
            val byMe = request.intParam("type", 1) == 2
            val phoneOnly = request.param("contact_type") == "1"
            records(request, phoneOnly) { if (byMe) it.caller == me else it.target == me }
        }
        server.routes.add("GET", "service/contact/job-record-list", needsSession = true) { request ->
            val me = request.sessionUser.orEmpty()
            val pid = request.param("pid")?.toLongOrNull()
            records(request, false) { it.target == me && it.pid == pid }
        }
    }

    /** A page of the records [keep] picks within 30 days, newest first, each seen from the signed-in user. */
    private fun records(request: ApiRequest, phoneOnly: Boolean, keep: (ContactRecord) -> Boolean): JsonObject {
        val me = request.sessionUser.orEmpty()
        val page = request.intParam("page", 1).coerceAtLeast(1)
        val size = request.intParam("pagesize", PAGE_SIZE).coerceIn(1, 100)
        val since = System.currentTimeMillis() - RECORD_DAYS * 24 * 3600 * 1000
        val kept = synchronized(contactRecords) { contactRecords.toList() }
            .filter { it.time >= since && keep(it) && (!phoneOnly || it.contactType == 1) }
            .sortedByDescending { it.time }
        val format = java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.CHINA)
        val list = JsonArray()
        kept.drop((page - 1) * size).take(size).forEach { record ->
            val other = if (record.caller == me) record.target else record.caller
            val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.firstOrNull { it.pid == record.pid } }
            list.add(JsonObject().apply {
                addProperty("uid", WorkEndpoints.uidOf(other))
                addProperty("name", if (record.caller == me) record.targetName else record.callerName)
                addProperty("pid", record.pid)
                addProperty("title", job?.title.orEmpty())
                addProperty("identity", if (job != null && job.uid == WorkEndpoints.uidOf(other)) 1 else 2)
                addProperty("job_invalid", if (job == null || RecruitEndpoints.isClosed(job.pid)) 1 else 0)
                addProperty("evaluate", if (CommonEndpoints.evaluated(me, record.pid)) 1 else 0)
                addProperty("contact_type", record.contactType)
                addProperty("time", format.format(java.util.Date(record.time)))
            })
        }
        return JsonObject().apply { add("list", list) }
    }
}
