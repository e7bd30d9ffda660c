// Stand-in backend (stubs/server), part appmain: the chat list of the app's message module
// (com.torlanex.message.impl.net.MApiOfMessage). It keeps a few conversations in memory:
//   POST service/chat/list   one page (pg, pagesize) of conversations, newest last message first;
//                            group_ids (a JSON array) limits it to those groups
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MessageEndpoints {

    class Conversation(
        val groupId: Long, val name: String, val beUid: Long, val lastText: String, val lastSent: Long,
        val unread: Int = 0, val sticked: Int = 0, val black: Int = 0, val pid: Long = 0,
    )

    val conversations = mutableListOf<Conversation>()

    fun install(server: StandInServer) {
        val now = System.currentTimeMillis()
        synchronized(conversations) {
            conversations += Conversation(5001, "王工", 9001, "明天早上七点到工地", now - 3_600_000, unread = 2, pid = 1001)
            conversations += Conversation(5002, "李老板", 9002, "木工班组还要人吗？", now - 600_000, pid = 1002)
            conversations += Conversation(5003, "工友小助手", 9100, "欢迎使用消息", now - 86_400_000, sticked = 1)
            conversations += Conversation(5004, "已拉黑的用户", 9200, "……", now - 60_000, black = 1)
        }
        server.routes.add("POST", "service/chat/list") { request ->
            val page = request.intParam("pg", 1).coerceAtLeast(1)
            val size = request.intParam("pagesize", 20).coerceIn(1, 100)
            val only = request.body.get("group_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }?.toSet()
            val list = synchronized(conversations) { conversations.toList() }
                .filter { only == null || it.groupId in only }
                .sortedByDescending { it.lastSent }
                .drop((page - 1) * size).take(size)
            JsonArray().apply { list.forEach { add(toJson(it)) } }
        }
    }

    private fun toJson(c: Conversation) = JsonObject().apply {
        add("group_info", JsonObject().apply {
            addProperty("group_id", c.groupId)
            addProperty("group_name", c.name)
            addProperty("be_uid", c.beUid)
            addProperty("role_type", 1)
            addProperty("unread_num", c.unread)
            addProperty("is_sticked", c.sticked)
            addProperty("create_time", c.lastSent)
        })
        add("group_other_info", JsonObject().apply { addProperty("is_black", c.black) })
        add("extend_info", JsonObject().apply { addProperty("pid", c.pid); addProperty("scene", "jobs") })
        add("last_message_info", JsonObject().apply {
            addProperty("msg_id", c.groupId * 100 + 1)
            addProperty("group_id", c.groupId)
            addProperty("msg_type", "text")
            addProperty("msg_sender", c.beUid)
            addProperty("send_time", c.lastSent)
            addProperty("msg_text", c.lastText)
            addProperty("is_active", 1)
        })
    }
}
