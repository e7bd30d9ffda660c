// Stand-in backend (stubs/server), part workdetail: the calls the work detail page makes beside the
// recruitment's detail (WorkEndpoints), installed with WorkEndpoints; nothing seeded:
//   GET service/user/wechat/bind/info  needs a session: whether the user follows the official account
//                                      (is_bind_official_account 0: nobody can follow it here)
package server

import com.google.gson.JsonObject

object WorkDetailEndpoints {

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/user/wechat/bind/info", needsSession = true) { _ ->
            JsonObject().apply { addProperty("is_bind_official_account", 0) }
        }
    }
}
