// Stand-in backend (stubs/server), part workfind: the worker's own card (找活名片), as the card
// pages post it; it keeps in memory only what is posted:
//   POST service/resume/update  needs a session: keeps the user's card fields (work_types,
//                               expect_addr, part_time_job_work_types …) in [cards], a later post
//                               changing only the fields it carries
package server

import com.google.gson.JsonObject

object WorkFindEndpoints {

    /** The users' cards (phone → the fields posted). */
    val cards = mutableMapOf<String, JsonObject>()

    fun install(server: StandInServer) {
        server.routes.add("POST", "service/resume/update", needsSession = true) { request ->
            synchronized(cards) {
                val card = cards.getOrPut(request.sessionUser!!) { JsonObject() }
                request.body.entrySet().forEach { (k, v) -> card.add(k, v.deepCopy()) }
            }
            JsonObject().apply { addProperty("status", 1) }
        }
    }
}
