// Stand-in backend (stubs/server), part user: the record-work (tally) calls of
// com.jz.bookkeepingimpl.net.ApiOfBook, answered from what is posted (nothing seeded):
//   POST standin/tally/record                a day's record of the signed-in user (date yyyy-MM-dd, role,
//                                            pid, work_day, work_hours, overtime_day, overtime_hours, amounts),
//                                            kept in `records`: the record pages are not in the program
//   GET  service/tally/main-list             the month `date` (yyyy-MM) of the user's records of `role`
//                                            (and project `pid`, if given): their sums under "total";
//                                            without a session, an empty month
//   GET  service/tally/last-bill-record      the role and project of the user's newest record, else null
//   POST service/tally/project/create-group  a project of the user (`role`, `auto_create`), kept in `projects`
package server

import com.google.gson.JsonObject
import java.math.BigDecimal

object RecordWorkEndpoints {
    class Record(val user: String, val date: String, val role: Int, val pid: Long?, val values: Map<String, BigDecimal>)
    class Project(val id: Long, val user: String, val role: Int, val autoCreate: Int)

    private val SUMS = listOf("work_day", "work_hours", "overtime_day", "overtime_hours", "amounts")
    val records = mutableListOf<Record>()
    val projects = mutableListOf<Project>()

    fun install(server: StandInServer) {
        server.routes.add("POST", "standin/tally/record", needsSession = true) { request ->
            val values = SUMS.associateWith { request.param(it)?.toBigDecimalOrNull() ?: BigDecimal.ZERO }
            val record = Record(request.sessionUser!!, request.param("date").orEmpty(), request.intParam("role", 1),
                request.param("pid")?.toLongOrNull(), values)
            synchronized(records) { records.add(record) }
            null
        }
        server.routes.add("GET", "service/tally/main-list") { request ->
            val month = request.param("date").orEmpty()
            val role = request.intParam("role", 0)
            val pid = request.param("pid")?.toLongOrNull()
            val mine = synchronized(records) {
                records.filter { it.user == request.sessionUser && it.role == role && it.date.startsWith(month) && (pid == null || it.pid == pid) }
            }
            JsonObject().apply {
                add("total", JsonObject().apply {
                    SUMS.forEach { key -> addProperty(key, mine.fold(BigDecimal.ZERO) { s, r -> s + r.values.getValue(key) }.toPlainString()) }
                })
            }
        }
        server.routes.add("GET", "service/tally/last-bill-record") { request ->
            val last = synchronized(records) { records.lastOrNull { it.user == request.sessionUser } }
            last?.let { JsonObject().apply { addProperty("role", it.role); it.pid?.let { p -> addProperty("pid", p) } } }
        }
        server.routes.add("POST", "service/tally/project/create-group", needsSession = true) { request ->
            val project = synchronized(projects) {
                Project(projects.size + 1L, request.sessionUser!!, request.intParam("role", 1), request.intParam("auto_create", 0)).also { projects.add(it) }
            }
            JsonObject().apply { addProperty("id", project.id); addProperty("role", project.role) }
        }
        AccountEndpoints.install(server)
    }
}
