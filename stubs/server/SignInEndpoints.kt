// Stand-in backend (stubs/server), part sign-in: the group sign-in list's calls of
// com.library.signinretrosign.net.ApiOfSignIn, answered from what a test puts in (nothing seeded):
//   GET signin/labor-group/list   the labour groups of project `pro_id` (from `groups`)
//   GET signin/group/sign-list    page `page` (`pagesize` rows) of group `group_id`'s members, each with their
//                                 sign-ins on `date` (from `signIns`) earliest first, and the day's counts of
//                                 members who signed (sign_num) and who did not (unsign_num)
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object SignInEndpoints {
    class Member(val uid: String, val name: String)
    class Group(val proId: String, val id: String, val name: String, val members: List<Member>)
    class SignIn(val groupId: String, val uid: String, val date: String, val time: String, val address: String, val lat: Double, val lng: Double)

    val groups = mutableListOf<Group>()
    val signIns = mutableListOf<SignIn>()

    fun install(server: StandInServer) {
        server.routes.add("GET", "signin/labor-group/list") { request ->
            JsonArray().apply {
                synchronized(groups) { groups.filter { it.proId == request.param("pro_id") } }.forEach { group ->
                    add(JsonObject().apply {
                        addProperty("group_id", group.id); addProperty("group_name", group.name); addProperty("pro_id", group.proId)
                    })
                }
            }
        }
        server.routes.add("GET", "signin/group/sign-list") { request ->
            val group = synchronized(groups) { groups.firstOrNull { it.id == request.param("group_id") } }
            val date = request.param("date").orEmpty()
            val day = synchronized(signIns) { signIns.filter { it.groupId == group?.id && it.date == date } }
            val members = group?.members.orEmpty()
            val signed = members.count { member -> day.any { it.uid == member.uid } }
            val size = request.intParam("pagesize", 20)
            val page = members.drop((request.intParam("page", 1) - 1) * size).take(size)
            JsonObject().apply {
                addProperty("sign_num", signed)
                addProperty("unsign_num", members.size - signed)
                add("list", JsonArray().apply {
                    page.forEach { member ->
                        add(JsonObject().apply {
                            add("user_info", JsonObject().apply { addProperty("uid", member.uid); addProperty("real_name", member.name) })
                            add("sign_list", JsonArray().apply {
                                day.filter { it.uid == member.uid }.sortedBy { it.time }.forEach { signIn ->
                                    add(JsonObject().apply {
                                        addProperty("sign_time", signIn.time); addProperty("sign_addr", signIn.address)
                                        addProperty("lat", signIn.lat); addProperty("lng", signIn.lng)
                                    })
                                }
                            })
                        })
                    }
                })
            }
        }
    }
}
