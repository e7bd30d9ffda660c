// Stand-in backend (stubs/server): the login part's record-work calls beside RecordWorkEndpoints: the user's daily
// record-work reminder (service/tally/remind: whether it is on and when, kept per user in `reminders`; off until
// set, and nothing in the program sets it yet: the reminder page is not in it); the older API's phone login
// (v2/signup/login: telph and its code vcode, signed in as service/auth/login's login_mode 1 does; is_new for a new account).
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object LoginEndpoints {
    /** The users' reminder settings (phone → {switch, remind_time}). */
    val reminders = mutableMapOf<String, JsonObject>()

    fun install(server: StandInServer) {
        server.routes.add("POST", "v2/signup/login") { request ->
            val login = server.routes.find("POST", "service/auth/login") ?: throw ApiError(GlobalCodes.NOT_FOUND, "登录服务不可用")
            val body = JsonObject().apply {
                addProperty("login_mode", 1); addProperty("tel", request.param("telph") ?: ""); addProperty("code", request.param("vcode") ?: "")
            }
            login.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/auth/login", emptyMap(), emptyMap(), emptyMap(), body, null))!!
                .asJsonObject.apply { addProperty("is_new", get("new_user_flag")?.asInt ?: 0) }
        }
        server.routes.add("GET", "service/tally/remind", needsSession = true) { request ->
            synchronized(reminders) {
                reminders.getOrPut(request.sessionUser!!) {
                    JsonObject().apply { addProperty("switch", 0); addProperty("remind_time", "20:00") }
                }.deepCopy()
            } as JsonElement
        }
    }
}
