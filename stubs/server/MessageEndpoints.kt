// Stand-in backend (stubs/server), part message: the chats of the app's message module
// (com.torlanex.message.impl.net.MApiOfMessage). It keeps only what is posted, in memory:
//   POST service/chat/list          one page (pg, pagesize) of conversations, newest last message first;
//                                   group_ids (a JSON array) limits it to those groups
//   POST service/chat/single        opens the single chat with user uid (pid, scene): the existing one
//                                   (is_new 0) or a new, empty one (is_new 1)
//   POST standin/chat/message       the stand-in's own page: user from_uid (named from_name) sends text
//                                   to the app's user, in group_id or in the single chat with from_uid
//                                   (opened when there is none); it counts as unread
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MessageEndpoints {

    class Conversation(val groupId: Long, val beUid: Long, var name: String, val created: Long, var pid: Long, var scene: String) {
        var lastText: String? = null
        var lastSent: Long = 0
        var lastMsgId: Long = 0
        var unread = 0
    }

    val conversations = mutableListOf<Conversation>()
    private var nextGroupId = 5001L
    private var nextMsgId = 1L

    /** The single chat with [uid], opened if there is none; second: whether it was opened now. */
    private fun single(uid: Long, name: String?, pid: Long, scene: String): Pair<Conversation, Boolean> = synchronized(conversations) {
        conversations.firstOrNull { it.beUid == uid }?.let { return it to false }
        Conversation(nextGroupId++, uid, name ?: "", System.currentTimeMillis(), pid, scene).also { conversations += it } to true
    }

    fun install(server: StandInServer) {
        server.routes.add("POST", "service/chat/list") { request ->
            val page = request.intParam("pg", 1).coerceAtLeast(1)
            val size = request.intParam("pagesize", 20).coerceIn(1, 100)
            val only = request.body.get("group_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }?.toSet()
            val list = synchronized(conversations) { conversations.map { toJson(it) to maxOf(it.lastSent, it.created) } }
                .filter { only == null || it.first.getAsJsonObject("group_info").get("group_id").asLong in only }
                .sortedByDescending { it.second }
                .drop((page - 1) * size).take(size)
            JsonArray().apply { list.forEach { add(it.first) } }
        }
        server.routes.add("POST", "service/chat/single") { request ->
            val uid = request.param("uid")?.toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            val (c, opened) = single(uid, null, request.param("pid")?.toLongOrNull() ?: 0, request.param("scene") ?: "")
            synchronized(conversations) { toJson(c) }.apply { addProperty("is_new", if (opened) 1 else 0) }
        }
        server.routes.add("POST", "standin/chat/message") { request ->
            val from = request.param("from_uid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "from_uid")
            val groupId = request.param("group_id")?.toLongOrNull()
            val c = if (groupId != null) synchronized(conversations) { conversations.firstOrNull { it.groupId == groupId } }
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such group")
            else single(from, request.param("from_name"), request.param("pid")?.toLongOrNull() ?: 0, request.param("scene") ?: "").first
            synchronized(conversations) {
                request.param("from_name")?.let { c.name = it }
                c.lastText = request.param("text") ?: ""
                c.lastSent = maxOf(System.currentTimeMillis(), c.lastSent + 1)
                c.lastMsgId = nextMsgId++
                c.unread++
                JsonObject().apply { addProperty("group_id", c.groupId); addProperty("msg_id", c.lastMsgId) }
            }
        }
    }

    private fun toJson(c: Conversation) = JsonObject().apply {
        add("group_info", JsonObject().apply {
            addProperty("group_id", c.groupId)
            addProperty("group_name", c.name)
            addProperty("be_uid", c.beUid)
            addProperty("role_type", 1)
            addProperty("unread_num", c.unread)
            addProperty("is_sticked", 0)
            addProperty("create_time", c.created)
        })
        add("group_other_info", JsonObject().apply { addProperty("is_black", 0) })
        add("extend_info", JsonObject().apply { addProperty("pid", c.pid); addProperty("scene", c.scene) })
        c.lastText?.let { text ->
            add("last_message_info", JsonObject().apply {
                addProperty("msg_id", c.lastMsgId)
                addProperty("group_id", c.groupId)
                addProperty("msg_type", "text")
                addProperty("msg_sender", c.beUid)
                addProperty("send_time", c.lastSent)
                addProperty("msg_text", text)
                addProperty("is_active", 1)
            })
        }
    }
}
