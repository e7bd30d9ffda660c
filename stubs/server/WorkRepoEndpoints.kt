// Stand-in backend (stubs/server), part workrepo: the work module's calls behind its repositories
// (com.torlanex.workimpl.net.MApiOfWorkRepo) that tests run. It keeps in memory only what is posted:
//   POST service/resume/expect-address  needs a session: keeps the user's expected addresses (address_list)
//   GET  service/resume/expect-address  the user's kept addresses (an empty list until posted)
//   POST service/jobs/detail            a recruitment by the body's pid, answered as WorkEndpoints' GET detail
//   POST service/jobs/labels            the label groups of work_type_ids (a list or a comma list) that a
//                                       test put in [workLabels] (by work type id), each group once
//   POST service/jobs/publish/ai-description  the description a test put in [aiDescriptions] for the
//                                       work types asked (their names joined by "、"), else code 404
//   POST service/jobs/publish/inner-message  needs a session: keeps the publish page's reminder
//                                       request (kind, action, pid) in [innerMessages] by user
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object WorkRepoEndpoints {

    /** The label groups (the app's WorkLabelsBean as JSON) of each work type id; tests put them in. */
    val workLabels = mutableMapOf<Long, JsonArray>()

    /** The AI's description per work types (names joined by "、"); tests put them in (the writing engine is not here). */
    val aiDescriptions = mutableMapOf<String, String>()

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
        server.routes.add("POST", "service/jobs/publish/inner-message", needsSession = true) { request ->
            synchronized(innerMessages) { innerMessages.getOrPut(request.sessionUser!!) { mutableListOf() }.add(request.body.deepCopy()) }
            null
        }
        server.routes.add("POST", "service/jobs/publish/ai-description") { request ->
            val key = request.body.getAsJsonArray("work_types")?.joinToString("、") { it.asString }.orEmpty()
            val text = synchronized(aiDescriptions) { aiDescriptions[key] } ?: throw ApiError(GlobalCodes.NOT_FOUND, "暂时无法生成岗位描述")
            JsonObject().apply { addProperty("description", text) }
        }
        server.routes.add("POST", "service/jobs/detail") { request ->
            server.routes.find("GET", "service/jobs/detail")!!.handler.handle(request)
        }
    }
}
