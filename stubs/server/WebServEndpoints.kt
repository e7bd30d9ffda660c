// Stand-in backend (stubs/server): what the contact chain of a worker's card reaches besides the
// other parts' calls, nothing seeded:
//   GET service/activity/enterprise/equity  needs a session: the company's VIP rights of the user: none
//                                             (the stand-in's users hold no VIP; vip_expire_at 0, never bought)
package server

import com.google.gson.JsonObject

object WebServEndpoints {
    fun install(server: StandInServer) {
        server.routes.add("GET", "service/activity/enterprise/equity", needsSession = true) { _ ->
            JsonObject().apply {
                addProperty("vip_level", 0); addProperty("vip_expire_at", 0); addProperty("is_vip", false)
                addProperty("surplus_contact_num", 0)
            }
        }
    }
}
