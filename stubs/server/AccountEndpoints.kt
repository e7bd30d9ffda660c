// Stand-in backend (stubs/server), part account: the bookkeeping module's calls beside the month's
// sums (com.jz.bookkeepingimpl.net.ApiOfBook), answered from what is posted (nothing seeded):
//   POST service/tally/wage-template/set        a wage standard (`accounts_type`, day hours/money, overtime)
//                                               for each of `uids` in `pro_id`, kept in `templates`;
//                                               answers them under userTplId (be_uid the worker)
//   GET  service/tally/common-member/list       the user's common workmates of `role`
//   POST service/tally/common-member/add        adds `user_infos` (real_name, telephone) to them; one
//                                               already there (same phone) is answered as it is
//   POST service/tally/group/member/add         adds `members` (JSON: uid, real_name, telephone) to the team
//                                               `group_id` (else the project `pro_id`), kept in `teams`;
//                                               answers the people added under list
//   GET  service/tally/group/invite-qrcode      the project's invitation link (made from the project's id)
//   GET  service/util/share-info                the share message of `scene`, only one a test put in `shareInfos`
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object AccountEndpoints {
    class Member(val uid: Long, val owner: String?, val role: Int, val name: String, val telephone: String)

    val templates = mutableListOf<JsonObject>()
    val commonMembers = mutableListOf<Member>()
    val teams = mutableMapOf<String, MutableList<JsonObject>>()
    val shareInfos = mutableMapOf<String, JsonObject>()
    private var nextUid = 90_000L

    private fun Member.json() = JsonObject().apply {
        addProperty("uid", uid); addProperty("real_name", name); addProperty("telephone", telephone)
    }

    private fun array(text: String?): JsonArray =
        text?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() } ?: JsonArray()

    fun install(server: StandInServer) {
        server.routes.add("POST", "service/tally/wage-template/set") { request ->
            val set = array(request.param("uids")).map { uid ->
                JsonObject().apply {
                    addProperty("be_uid", uid.asString)
                    addProperty("pro_id", request.param("pro_id"))
                    addProperty("accounts_type", request.intParam("accounts_type", 1))
                    listOf("work_hours_to_workday", "work_money_to_workday", "overtime_hour_money", "overtime_hours_to_workday")
                        .forEach { addProperty(it, request.param(it)?.toDoubleOrNull() ?: 0.0) }
                    addProperty("overtime_type", request.intParam("overtime_type", 1))
                }
            }
            if (set.isEmpty()) throw ApiError(GlobalCodes.BAD_REQUEST, "请选择工友")
            synchronized(templates) { templates.addAll(set) }
            JsonObject().apply { add("userTplId", JsonArray().apply { set.forEach { add(it) } }) }
        }
        server.routes.add("GET", "service/tally/common-member/list") { request ->
            val role = request.intParam("role", 1)
            val mine = synchronized(commonMembers) { commonMembers.filter { it.owner == request.sessionUser && it.role == role } }
            JsonObject().apply { add("list", JsonArray().apply { mine.forEach { add(it.json()) } }) }
        }
        server.routes.add("POST", "service/tally/common-member/add") { request ->
            val role = request.intParam("role", 1)
            val added = array(request.param("user_infos")).map { it.asJsonObject }.map { info ->
                val name = info.get("real_name")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                val phone = info.get("telephone")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                if (name.isEmpty()) throw ApiError(GlobalCodes.BAD_REQUEST, "请输入姓名")
                synchronized(commonMembers) {
                    commonMembers.firstOrNull { it.owner == request.sessionUser && it.role == role && phone.isNotEmpty() && it.telephone == phone }
                        ?: Member(nextUid++, request.sessionUser, role, name, phone).also { commonMembers.add(it) }
                }
            }
            JsonObject().apply { add("list", JsonArray().apply { added.forEach { add(it.json()) } }) }
        }
        server.routes.add("POST", "service/tally/group/member/add") { request ->
            val team = request.param("group_id") ?: request.param("pro_id") ?: throw ApiError(GlobalCodes.BAD_REQUEST, "项目不存在")
            val added = array(request.param("members")).map { it.asJsonObject }
            synchronized(teams) { teams.getOrPut(team) { mutableListOf() }.addAll(added) }
            JsonObject().apply { add("list", JsonArray().apply { added.forEach { add(it) } }) }
        }
        server.routes.add("GET", "service/tally/group/invite-qrcode") { request ->
            val pro = request.param("pro_id") ?: throw ApiError(GlobalCodes.BAD_REQUEST, "项目不存在")
            JsonObject().apply { addProperty("url", "${StandInServer.BASE_URL}standin/invite?pro_id=$pro") }
        }
        server.routes.add("GET", "service/util/share-info") { request ->
            synchronized(shareInfos) { shareInfos[request.param("scene")] } ?: throw ApiError(GlobalCodes.NOT_FOUND, "暂不支持分享")
        }
    }
}
