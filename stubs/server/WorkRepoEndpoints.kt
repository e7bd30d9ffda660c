// Stand-in backend (stubs/server), part workrepo: the work module's calls behind its repositories
// (com.torlanex.workimpl.net.MApiOfWorkRepo) that tests run. It keeps in memory only what is posted:
//   POST service/resume/expect-address  needs a session: keeps the user's expected addresses (address_list)
//   GET  service/resume/expect-address  the user's kept addresses (an empty list until posted)
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object WorkRepoEndpoints {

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
    }
}
