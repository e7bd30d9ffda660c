// Stand-in backend (stubs/server), part message: the chats of the app's message module
// (com.torlanex.message.impl.net.MApiOfMessage). It keeps only what is posted, in memory:
//   POST service/chat/list          one page (pg, pagesize) of conversations, newest last message first;
//                                   group_ids (a JSON array) limits it to those groups
//   POST service/chat/single        opens the single chat with user uid (pid, scene): the existing one
//                                   (is_new 0) or a new, empty one (is_new 1)
//   POST service/chat/terms         the user's greetings and common phrases: action 1 add, 2 delete, 3 change,
//                                   4 query (term_type 1 greetings: categories and words; 2 phrases); the
//                                   user's own greeting is category 自定义
//   POST standin/chat/greeting      the stand-in's own page: a greeting the backend offers (category, word)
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
        server.routes.add("POST", "service/chat/terms") { request -> terms(request) }
        server.routes.add("POST", "standin/chat/greeting") { request ->
            val category = request.param("category")?.takeIf { it.isNotEmpty() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "category")
            val word = request.param("word")?.takeIf { it.isNotEmpty() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "word")
            synchronized(greetings) { Greeting(nextTermId++, category, word).also { greetings += it } }
                .let { JsonObject().apply { addProperty("greeting_id", it.id) } }
        }
    }

    /** A greeting offered (category, text); the one in use has [default]. The user's own is category 自定义. */
    class Greeting(val id: Long, val category: String, var word: String) { var default = false }

    val greetings = mutableListOf<Greeting>()
    /** The user's common phrases: id to text, in the order written. */
    val commonPhrases = linkedMapOf<Long, String>()
    private var nextTermId = 1L

    /** service/chat/terms: action 1 add, 2 delete, 3 change, 4 query; term_type 1 greeting, 2 common phrase. */
    private fun terms(request: ApiRequest): JsonObject = synchronized(greetings) {
        val action = request.intParam("action", 0)
        val greeting = request.intParam("term_type", 0) == 1
        val content = request.param("content")
        val id = request.param("id")?.toLongOrNull()
        val answer = JsonObject()
        when {
            action == 4 && greeting -> answer.add("greeting_config", JsonObject().apply {
                add("categories", JsonArray().apply { greetings.map { it.category }.distinct().forEach { add(it) } })
                add("words", JsonArray().apply {
                    greetings.forEach { g ->
                        add(JsonObject().apply {
                            addProperty("id", g.id); addProperty("category", g.category); addProperty("word", g.word)
                            addProperty("default_flag", if (g.default) 1 else 0)
                        })
                    }
                })
            })
            greeting && (action == 1 || action == 3) -> {
                val text = content?.takeIf { it.isNotBlank() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "content")
                val own = greetings.firstOrNull { it.category == OWN_GREETING }
                    ?: Greeting(nextTermId++, OWN_GREETING, text).also { greetings += it }
                own.word = text
                answer.addProperty("greeting_id", own.id)
            }
            !greeting && action == 1 -> {
                val text = content?.takeIf { it.isNotBlank() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "content")
                val newId = nextTermId++
                commonPhrases[newId] = text
                answer.addProperty("common_phrase_id", newId)
            }
            !greeting && action == 3 -> {
                val text = content?.takeIf { it.isNotBlank() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "content")
                if (id == null || id !in commonPhrases) throw ApiError(GlobalCodes.NOT_FOUND, "no such phrase")
                commonPhrases[id] = text
                answer.addProperty("common_phrase_id", id)
            }
            !greeting && action == 2 -> {
                if (id == null || commonPhrases.remove(id) == null) throw ApiError(GlobalCodes.NOT_FOUND, "no such phrase")
            }
            else -> throw ApiError(GlobalCodes.BAD_REQUEST, "action")
        }
        answer
    }

    private const val OWN_GREETING = "自定义"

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
