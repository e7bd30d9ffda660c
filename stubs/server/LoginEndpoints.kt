// Stand-in backend (stubs/server): the login part's record-work calls beside RecordWorkEndpoints: the user's daily
// record-work reminder (service/tally/remind: whether it is on and when, kept per user in `reminders`; off until
// set, and nothing in the program sets it yet: the reminder page is not in it).
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object LoginEndpoints {
    /** The users' reminder settings (phone → {switch, remind_time}). */
    val reminders = mutableMapOf<String, JsonObject>()

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/tally/remind", needsSession = true) { request ->
            synchronized(reminders) {
                reminders.getOrPut(request.sessionUser!!) {
                    JsonObject().apply { addProperty("switch", 0); addProperty("remind_time", "20:00") }
                }.deepCopy()
            } as JsonElement
        }
    }
}
