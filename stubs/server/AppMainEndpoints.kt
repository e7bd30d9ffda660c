// Stand-in backend (stubs/server), part appmain: the app shell's calls
// (com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt), answered from what WorkEndpoints keeps:
//   GET service/contact/more-job   one page (page, 20 a page) of the recruitments user uid publishes,
//                                  newest first, each with the publisher's name (show_name), and the
//                                  publisher's name as nick_name; no uid or no recruitment: an empty list
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object AppMainEndpoints {
    private const val PAGE_SIZE = 20

    fun install(server: StandInServer) {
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
    }
}
