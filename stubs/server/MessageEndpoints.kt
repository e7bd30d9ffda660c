// Stand-in backend (stubs/server), part message: the chats of the app's message module
// (com.torlanex.message.impl.net.MApiOfMessage). It keeps only what is posted, in memory:
//   POST service/chat/list          one page (pg, pagesize) of the session user's conversations (those opened
//                                   without a session when there is none), newest last message first;
//                                   group_ids (a JSON array) limits it to those groups
//   POST service/chat/single        opens the single chat with user uid (pid, scene): the existing one
//                                   (is_new 0) or a new, empty one (is_new 1); keeps the user's role posted (role_type)
//   POST service/chat/terms         the user's greetings and common phrases: action 1 add, 2 delete, 3 change,
//                                   4 query (term_type 1 greetings: categories and words; 2 phrases); the
//                                   user's own greeting is category 自定义
//   POST standin/chat/greeting      the stand-in's own page: a greeting the backend offers (category, word)
//   POST standin/chat/message       the stand-in's own page: user from_uid (named from_name) sends text
//                                   (or msg_type with its data; class_type 2 a system message) to the app's
//                                   user, in group_id or in the single chat with from_uid (opened when there
//                                   is none); it counts as unread and reaches the app's long connection
//                                   (action receive); with no connection open it waits as offline
//   GET  service/chat/message/offline the messages that waited (class_type 1 chats, 2 system), handed out once
//   GET  service/chat/shield-words  the chat's risk words: CommonEndpoints' block words
//   POST service/chat/configs       the chat configuration: the user's common phrases, the message-type rules
//                                   a test puts in (msgTypeRules) and the system settings (systemConfigs: the
//                                   weakened reminder's days, Weaken_message_prompts, 7 unless a test changes it)
//   GET  service/chat/call-button   the call button's words a test puts in for a chat (callButtons), else none
//   POST service/chat/group/attribute a chat's pid and scene changed; answers its extension
//   GET  service/chat/blacklist     the users the session's user blocked (named from their chats), paged;
//   POST service/chat/blacklist/remove takes one off (their chat is listed again)
//   GET  service/activity/custom/configs the privilege packages on sale by type (6 speed dial) a test puts in
//                                   (customConfigs), none else
//   GET  service/interactive/viewed-me-bosses the recruiters who viewed the session user's card, newest first, paged
//                                   (the message tab's interactions page); POST standin/interactive/viewed-me
//                                   (the stand-in's own page) puts one in: viewer_uid, name, phone (the user viewed)
//   the long connection (ChatSocketServer): cmd 50 a message the app's user sends in a kept chat (kept,
//                                   answered with its receipt: msg_id, send_time); 53 recalls the user's
//                                   message (told back as action recall); 52 read marks: the chat's unread
//                                   count is the other side's messages after the newest one read
//   GET  service/chat/message/roam  a chat's kept messages older than msg_id (0: the newest), 20 a page
//   POST service/chat/ai-reply      an AI reply asked in a chat: kept (aiReplyRequests)
//   POST service/chat/setting       a chat's setting (data: {stick_on_top | do_not_disturb}) kept on it
//   POST service/chat/blacklist/add blocks the chat's user uid (kept in blocked)
//   GET  service/chat/recruitment-id the recruitment (pid) a kept chat with the worker is about, 0 none
//   GET  service/jobs/mass-bomb/list needs a session: the user's recruitments (WorkEndpoints) that carry a mass
//                                   message (群发), newest first, each with its mass_bomb (status, bomb_num)
//   POST standin/jobs/mass-bomb     the stand-in's own page: recruitment pid carries a paid mass message
//                                   (bomb_num people, status; paying never completes here), kept in massBombs
//   GET  service/user/immediately/contact a chat open 4 s tells the other side the user is there (group_id,
//                                   role): kept in immediateContacts
//   GET  service/chat/uninterested-reasons the reasons a recruiter may give for an unsuitable worker
//                                   (uninterestedReasons, a test's); POST service/resume/uninterested marks
//                                   worker uid with reason_ids (is_cancel 1 takes it back), kept in uninterested
//   POST service/chat/exchange, PUT service/user/exchange/phone a WeChat or phone exchange message (msg_id)
//                                   agreed (status 1) or refused (2): its data's is_agree
//   POST service/user/exchange      a résumé, file or work card sent (group_id the other side's uid,
//                                   user_type, msg_id); PUT answers it (status): kept in exchanges
//   GET  service/user/self/todo/message the session user's to-do entries for the role (todos, a test's)
//   the greeting in use is the one the user picked (service/user/info chat_hi_word_default_word_idx)
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MessageEndpoints {

    /** A chat of [owner]'s (the session's user who opened it; null: opened without a session) with user [beUid]. */
    class Conversation(val groupId: Long, val beUid: Long, var name: String, val created: Long, var pid: Long, var scene: String,
                       val owner: String? = null) {
        var lastText: String? = null
        var lastSent: Long = 0
        var lastMsgId: Long = 0
        var unread = 0
        /** 1 once the conversation is paid for (opened with is_pay 1). */
        var isPay = 0
        var sticked = 0
        var noDisturbed = 0
        val messages = mutableListOf<Message>()
        /** The user's role in the chat as the opening call posted it (1 worker, 2 recruiter). */
        var role = 1
    }

    /** A kept chat message: data is the message's own JSON (text, picture …); active 4 once recalled. */
    class Message(val msgId: Long, val groupId: Long, val sender: Long, val type: String, val sendTime: Long,
                  val clientMsgId: String?, val data: com.google.gson.JsonElement?, val classType: String = "1") {
        var active = 1
        /** Whether it reached the app (over the long connection or as an offline message). */
        var delivered = true
    }

    /**
     * The message-type rules (msg_type, list_show, recall) and system settings (key, value) the chat configuration answers,
     * the settings by key: after how many days old conversations are shown weakened (Weaken_message_prompts). Tests may change them.
     */
    val msgTypeRules = mutableListOf<JsonObject>()
    val systemConfigs = java.util.concurrent.ConcurrentHashMap(mapOf("Weaken_message_prompts" to 7))
    /** The call button's words per chat (group id). */
    val callButtons = mutableMapOf<Long, String>()
    /** Who viewed whose card: the viewed user's phone, the viewer's uid and name, when (ms). */
    class View(val phone: String, val viewer: Long, val name: String, val time: Long)
    val viewedMe = mutableListOf<View>()

    /** The activity configurations on sale by type ("6" the speed-dial packages): privileges, privilege_desc, buy_notes. */
    val customConfigs = mutableMapOf<String, JsonObject>()

    /** The AI replies asked (group_id, reply_uid, role), in order. */
    val aiReplyRequests = mutableListOf<JsonObject>()
    /** The users blocked, by the blocking user's session. */
    val blocked = mutableListOf<Pair<String, Long>>()

    val conversations = mutableListOf<Conversation>()
    private var nextGroupId = 5001L
    private var nextMsgId = 1L

    /** The single chat with [uid], opened if there is none; second: whether it was opened now. */
    private fun single(uid: Long, name: String?, pid: Long, scene: String, owner: String? = null): Pair<Conversation, Boolean> = synchronized(conversations) {
        conversations.firstOrNull { it.beUid == uid && it.owner == owner }?.let { return it to false }
        Conversation(nextGroupId++, uid, name ?: nameOf(uid, pid), System.currentTimeMillis(), pid, scene, owner).also { conversations += it } to true
    }

    /** A user's name as their recruitments carry it (the one talked about first), else none. */
    private fun nameOf(uid: Long, pid: Long): String = synchronized(WorkEndpoints.jobs) {
        (WorkEndpoints.jobs.firstOrNull { it.pid == pid && it.uid == uid } ?: WorkEndpoints.jobs.firstOrNull { it.uid == uid })?.linkman
    } ?: ""

    /** The users [sessionUser] blocked. */
    private fun blockedBy(sessionUser: String?): List<Long> = synchronized(blocked) { blocked.filter { it.first == (sessionUser ?: "") }.map { it.second } }

    private fun messageJson(m: Message) = JsonObject().apply {
        addProperty("msg_id", m.msgId)
        addProperty("group_id", m.groupId)
        addProperty("msg_type", m.type)
        addProperty("msg_sender", m.sender)
        addProperty("send_time", m.sendTime)
        addProperty("client_msg_id", m.clientMsgId)
        addProperty("is_active", m.active)
        addProperty("class_type", m.classType)
        m.data?.let { add("data", it) }
        (m.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("text"))?.let { add("msg_text", it) }
    }

    /** A frame the app sent on its long connection; the answer to send back, if any. */
    fun onFrame(socket: ChatSocketServer, user: String, frame: JsonObject): JsonObject? {
        val cmd = frame.get("cmd")?.asInt ?: return null
        val seq = frame.get("seq")?.asString
        val data = frame.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        fun answer(action: String, code: Int, msg: String, body: com.google.gson.JsonElement?) = JsonObject().apply {
            addProperty("action", action); addProperty("code", code); addProperty("msg", msg)
            seq?.let { addProperty("client_msg_id", it) }
            body?.let { add("data", it) }
        }
        return when (cmd) {
            50 -> {
                val groupId = data?.get("group_id")?.asLong
                val sender = data?.get("msg_sender")?.asLong
                val c = synchronized(conversations) { conversations.firstOrNull { it.groupId == groupId } }
                if (c == null || sender == null) return answer("send", GlobalCodes.NOT_FOUND, "no such group", JsonObject().apply {
                    addProperty("client_msg_id", data?.get("client_msg_id")?.asString ?: seq)
                })
                val m = synchronized(conversations) {
                    val type = data.get("msg_type")?.asString ?: "text"
                    Message(nextMsgId++, c.groupId, sender, type, maxOf(System.currentTimeMillis(), c.lastSent + 1),
                        data.get("client_msg_id")?.asString ?: seq, data.get("data")).also { m ->
                        c.messages += m
                        c.lastSent = m.sendTime
                        c.lastMsgId = m.msgId
                        c.lastText = m.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("text")?.asString ?: "[$type]"
                    }
                }
                answer("send", 0, "", messageJson(m))
            }
            53 -> {
                val msgId = data?.get("msg_id")?.asLong
                val m = synchronized(conversations) { conversations.flatMap { it.messages }.firstOrNull { it.msgId == msgId } }
                    ?: return answer("recall", GlobalCodes.NOT_FOUND, "no such message", null)
                m.active = 4
                socket.push(answer("recall", 0, "", messageJson(m)), user)
                null
            }
            52 -> {
                val groupId = data?.get("group_id")?.asLong
                val read = data?.get("msg_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.maxOfOrNull { it.asLong } ?: 0L
                synchronized(conversations) {
                    conversations.firstOrNull { it.groupId == groupId }?.let { c ->
                        c.unread = c.messages.count { it.sender == c.beUid && it.msgId > read }.coerceAtMost(c.unread)
                    }
                }
                null
            }
            else -> null
        }
    }

    /** A chat kept open: who (session user), in which group, as which role. */
    class ImmediateContact(val user: String?, val groupId: Long, val role: Int)
    val immediateContacts = mutableListOf<ImmediateContact>()
    /** The reasons offered for an unsuitable worker (id to text), in order. */
    val uninterestedReasons = linkedMapOf<Long, String>()
    /** The workers marked unsuitable: (session user, worker uid) to the reasons given. */
    val uninterested = mutableMapOf<Pair<String?, Long>, List<Long>>()
    /** The résumés, files and work cards sent in chats (group_id, user_type, msg_id, send_type, pid, then status once answered). */
    val exchanges = mutableListOf<JsonObject>()
    /** The to-do entries per user (phone): title, content, jump_type, jump_config, role. */
    val todos = mutableListOf<Pair<String, JsonObject>>()

    /** A WeChat or phone exchange message (msg_id) of a kept chat (group_id) agreed or refused (status). */
    private fun answerExchange(request: ApiRequest): JsonObject {
        val msgId = request.param("msg_id")?.toLongOrNull()
        val status = request.param("status")?.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "status")
        synchronized(conversations) {
            val m = conversations.filter { it.owner == request.sessionUser }.flatMap { it.messages }.firstOrNull { it.msgId == msgId }
                ?.takeIf { it.type == "exchangeWechat" || it.type == "exchangePhone" } ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such exchange")
            m.data?.takeIf { it.isJsonObject }?.asJsonObject?.addProperty("is_agree", status)
        }
        return JsonObject()
    }

    fun install(server: StandInServer) {
        if (server.chatSocket == null) server.chatSocket = ChatSocketServer(server).start()
        server.routes.add("GET", "service/user/immediately/contact", needsSession = true) { request ->
            val groupId = request.param("group_id")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "group_id")
            synchronized(immediateContacts) { immediateContacts += ImmediateContact(request.sessionUser, groupId, request.intParam("role", 0)) }
            JsonObject()
        }
        server.routes.add("GET", "service/chat/uninterested-reasons") { _ ->
            JsonObject().apply {
                add("list", JsonArray().apply {
                    synchronized(uninterestedReasons) { uninterestedReasons.toList() }.forEach { (id, text) ->
                        add(JsonObject().apply { addProperty("id", id); addProperty("reason", text) })
                    }
                })
            }
        }
        server.routes.add("POST", "service/resume/uninterested", needsSession = true) { request ->
            val uid = request.param("uid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            val reasons = request.body.get("reason_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()
            synchronized(uninterested) {
                if (request.intParam("is_cancel", 0) == 1) uninterested.remove(request.sessionUser to uid)
                else uninterested[request.sessionUser to uid] = reasons
            }
            JsonObject()
        }
        server.routes.add("POST", "service/chat/exchange", needsSession = true) { request -> answerExchange(request) }
        server.routes.add("PUT", "service/user/exchange/phone", needsSession = true) { request -> answerExchange(request) }
        server.routes.add("POST", "service/user/exchange", needsSession = true) { request ->
            val msgId = request.param("msg_id")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "msg_id")
            synchronized(exchanges) { exchanges += request.body.deepCopy().apply { addProperty("msg_id", msgId); addProperty("user", request.sessionUser) } }
            JsonObject()
        }
        server.routes.add("PUT", "service/user/exchange", needsSession = true) { request ->
            val msgId = request.param("msg_id")?.toLongOrNull()
            synchronized(exchanges) {
                exchanges.firstOrNull { it.get("msg_id").asLong == msgId } ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such exchange")
            }.addProperty("status", request.intParam("status", 0))
            JsonObject()
        }
        server.routes.add("GET", "service/user/self/todo/message", needsSession = true) { request ->
            val role = request.param("role")
            JsonObject().apply {
                add("list", JsonArray().apply {
                    synchronized(todos) { todos.filter { it.first == request.sessionUser }.map { it.second } }
                        .filter { role == null || it.get("role")?.asString ?: role == role }.forEach { add(it.deepCopy()) }
                })
            }
        }
        server.routes.add("GET", "service/chat/message/roam") { request ->
            val groupId = request.param("group_id")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "group_id")
            val before = request.param("msg_id")?.toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
            val page = synchronized(conversations) {
                conversations.firstOrNull { it.groupId == groupId }?.messages?.filter { it.msgId < before }?.takeLast(20)?.map { messageJson(it) }
            } ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such group")
            JsonObject().apply { add("list", JsonArray().apply { page.forEach { add(it) } }) }
        }
        server.routes.add("POST", "service/chat/ai-reply", needsSession = true) { request ->
            synchronized(aiReplyRequests) { aiReplyRequests += request.body.deepCopy() }
            JsonObject()
        }
        server.routes.add("POST", "service/chat/setting", needsSession = true) { request ->
            val groupId = request.param("group_id")?.toLongOrNull()
            val c = synchronized(conversations) { conversations.firstOrNull { it.groupId == groupId } }
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such group")
            val setting = request.param("data")?.let { runCatching { com.google.gson.JsonParser.parseString(it).asJsonObject }.getOrNull() }
                ?: throw ApiError(GlobalCodes.BAD_REQUEST, "data")
            setting.get("stick_on_top")?.let { c.sticked = it.asString.toIntOrNull() ?: 0 }
            setting.get("do_not_disturb")?.let { c.noDisturbed = it.asString.toIntOrNull() ?: 0 }
            JsonObject()
        }
        server.routes.add("POST", "service/chat/blacklist/add", needsSession = true) { request ->
            val uid = request.param("uid")?.toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            synchronized(blocked) { if (blocked.none { it == request.sessionUser to uid }) blocked += (request.sessionUser ?: "") to uid }
            JsonObject()
        }
        server.routes.add("GET", "service/chat/blacklist", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("pagesize", 20).coerceIn(1, 100)
            JsonObject().apply {
                add("blacklist", JsonArray().apply {
                    blockedBy(request.sessionUser).drop((page - 1) * size).take(size).forEach { uid ->
                        add(JsonObject().apply {
                            addProperty("uid", uid)
                            addProperty("name", synchronized(conversations) { conversations.firstOrNull { it.beUid == uid }?.name } ?: nameOf(uid, 0))
                        })
                    }
                })
            }
        }
        server.routes.add("POST", "service/chat/blacklist/remove", needsSession = true) { request ->
            val uid = request.param("uid")?.toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            if (!synchronized(blocked) { blocked.remove((request.sessionUser ?: "") to uid) }) throw ApiError(GlobalCodes.NOT_FOUND, "not blocked")
            JsonObject()
        }
        server.routes.add("GET", "service/chat/message/offline", needsSession = true) { request ->
            val me = WorkEndpoints.uidOf(request.sessionUser)
            val classType = request.param("class_type") ?: "1"
            val waiting = synchronized(conversations) {
                conversations.filter { it.owner == request.sessionUser }.flatMap { it.messages }.filter { !it.delivered && it.sender != me && it.classType == classType }
                    .sortedBy { it.msgId }.onEach { it.delivered = true }.map { messageJson(it) }
            }
            JsonObject().apply { add("list", JsonArray().apply { waiting.forEach { add(it) } }) }
        }
        server.routes.add("GET", "service/chat/shield-words") { _ ->
            JsonObject().apply {
                add("shield_words", JsonArray().apply {
                    synchronized(CommonEndpoints.blockWords) { CommonEndpoints.blockWords.toList() }.forEach { w -> add(JsonObject().apply { addProperty("text", w) }) }
                })
            }
        }
        server.routes.add("POST", "service/chat/configs") { _ ->
            JsonObject().apply {
                add("common_word", JsonArray().apply {
                    synchronized(greetings) { commonPhrases.toList() }.forEach { (id, text) ->
                        add(JsonObject().apply { addProperty("common_phrase_id", id); addProperty("word", text) })
                    }
                })
                add("msg_types", JsonArray().apply { synchronized(msgTypeRules) { msgTypeRules.toList() }.forEach { add(it) } })
                add("system_configs", JsonArray().apply { systemConfigs.forEach { (k, v) -> add(JsonObject().apply { addProperty("key", k); addProperty("value", v) }) } })
            }
        }
        server.routes.add("GET", "service/chat/call-button") { request ->
            val groupId = request.param("group_id")?.toLongOrNull()
            JsonObject().apply { synchronized(callButtons) { callButtons[groupId] }?.let { addProperty("button", it) } }
        }
        server.routes.add("POST", "service/chat/group/attribute", needsSession = true) { request ->
            val groupId = request.param("group_id")?.toLongOrNull()
            synchronized(conversations) {
                val c = conversations.firstOrNull { it.groupId == groupId } ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such group")
                request.param("pid")?.toLongOrNull()?.let { c.pid = it }
                request.param("scene")?.let { c.scene = it }
                JsonObject().apply { addProperty("pid", c.pid); addProperty("scene", c.scene); addProperty("is_pay", c.isPay) }
            }
        }
        server.routes.add("POST", "standin/interactive/viewed-me") { request ->
            val viewer = request.param("viewer_uid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "viewer_uid")
            val phone = request.param("phone") ?: throw ApiError(GlobalCodes.BAD_REQUEST, "phone")
            synchronized(viewedMe) { viewedMe += View(phone, viewer, request.param("name") ?: nameOf(viewer, 0), System.currentTimeMillis()) }
            JsonObject()
        }
        server.routes.add("GET", "service/interactive/viewed-me-bosses", needsSession = true) { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 50)
            val mine = synchronized(viewedMe) { viewedMe.filter { it.phone == request.sessionUser }.sortedByDescending { it.time } }
            JsonObject().apply {
                add("list", JsonArray().apply {
                    mine.drop((page - 1) * size).take(size).forEach { v ->
                        add(JsonObject().apply {
                            addProperty("uid", v.viewer); addProperty("name", v.name); addProperty("viewTime", v.time / 1000)
                            add("userInfo", JsonObject().apply { addProperty("uid", v.viewer.toString()); addProperty("name", v.name) })
                        })
                    }
                })
            }
        }
        server.routes.add("GET", "service/activity/custom/configs") { request ->
            synchronized(customConfigs) { customConfigs[request.param("type") ?: ""]?.deepCopy() } ?: JsonObject()
        }
        server.routes.add("GET", "service/chat/recruitment-id") { request ->
            val worker = request.param("worker_uid")?.toLongOrNull()
            val service = request.param("service_uid")?.toLongOrNull()
            val pid = synchronized(conversations) { conversations.firstOrNull { it.beUid == worker || it.beUid == service }?.pid } ?: 0L
            com.google.gson.JsonPrimitive(pid)
        }
        server.routes.add("POST", "service/chat/list") { request ->
            val page = request.intParam("pg", 1).coerceAtLeast(1)
            val size = request.intParam("pagesize", 20).coerceIn(1, 100)
            val only = request.body.get("group_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }?.toSet()
            val black = blockedBy(request.sessionUser)
            val list = synchronized(conversations) { conversations.filter { it.owner == request.sessionUser }.map { toJson(it, it.beUid in black) to maxOf(it.lastSent, it.created) } }
                .filter { only == null || it.first.getAsJsonObject("group_info").get("group_id").asLong in only }
                .sortedByDescending { it.second }
                .drop((page - 1) * size).take(size)
            JsonArray().apply { list.forEach { add(it.first) } }
        }
        server.routes.add("POST", "service/chat/single") { request ->
            val uid = request.param("uid")?.toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "uid")
            val (c, opened) = single(uid, null, request.param("pid")?.toLongOrNull() ?: 0, request.param("scene") ?: "", request.sessionUser)
            if (request.intParam("is_pay", 0) == 1) c.isPay = 1
            request.param("role")?.toIntOrNull()?.let { c.role = it }
            synchronized(conversations) { toJson(c) }.apply { addProperty("is_new", if (opened) 1 else 0) }
        }
        server.routes.add("POST", "standin/chat/message") { request ->
            val from = request.param("from_uid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "from_uid")
            val groupId = request.param("group_id")?.toLongOrNull()
            val c = if (groupId != null) synchronized(conversations) { conversations.firstOrNull { it.groupId == groupId } }
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "no such group")
            else single(from, request.param("from_name"), request.param("pid")?.toLongOrNull() ?: 0, request.param("scene") ?: "").first
            val type = request.param("msg_type") ?: "text"
            val body = request.body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                ?: JsonObject().apply { addProperty("text", request.param("text") ?: "") }
            synchronized(conversations) {
                request.param("from_name")?.let { c.name = it }
                c.lastText = body.get("text")?.asString ?: "[$type]"
                c.lastSent = maxOf(System.currentTimeMillis(), c.lastSent + 1)
                c.lastMsgId = nextMsgId++
                c.unread++
                val m = Message(c.lastMsgId, c.groupId, from, type, c.lastSent, null, body, request.param("class_type") ?: "1")
                m.delivered = false
                c.messages += m
                m
            }.let { m ->
                val reached = server.chatSocket?.push(JsonObject().apply {
                    addProperty("action", "receive"); addProperty("code", 0)
                    add("data", JsonArray().apply { add(messageJson(m)) })
                }) ?: 0
                if (reached > 0) synchronized(conversations) { m.delivered = true }
                JsonObject().apply { addProperty("group_id", m.groupId); addProperty("msg_id", m.msgId) }
            }
        }
        server.routes.add("POST", "service/chat/terms") { request -> terms(request) }
        server.routes.add("GET", "service/jobs/mass-bomb/list", needsSession = true) { request ->
            val uid = WorkEndpoints.uidOf(request.sessionUser)
            val bombs = synchronized(massBombs) { massBombs.toMap() }
            val list = JsonArray()
            synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == uid && it.pid in bombs } }.sortedByDescending { it.createTime }.forEach { job ->
                list.add(JsonObject().apply {
                    addProperty("pid", job.pid); addProperty("title", job.title); addProperty("pro_title", job.title)
                    addProperty("pro_description", job.description); addProperty("address", job.address)
                    addProperty("city_name", job.cityName); addProperty("deadline", job.deadline); addProperty("status", 1)
                    add("mass_bomb", bombs[job.pid])
                })
            }
            JsonObject().apply { add("project_list", list) }
        }
        server.routes.add("POST", "standin/jobs/mass-bomb") { request ->
            val pid = request.param("pid")?.toLongOrNull() ?: throw ApiError(GlobalCodes.BAD_REQUEST, "pid")
            val bomb = JsonObject().apply {
                addProperty("status", request.intParam("status", 1)); addProperty("bomb_num", request.intParam("bomb_num", 0))
                addProperty("has_bomb_num", 0); addProperty("bomb_num_unread", 0)
            }
            synchronized(massBombs) { massBombs[pid] = bomb }
            JsonObject().apply { addProperty("pid", pid) }
        }
        server.routes.add("POST", "standin/chat/greeting") { request ->
            val category = request.param("category")?.takeIf { it.isNotEmpty() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "category")
            val word = request.param("word")?.takeIf { it.isNotEmpty() } ?: throw ApiError(GlobalCodes.BAD_REQUEST, "word")
            synchronized(greetings) { Greeting(nextTermId++, category, word).also { greetings += it } }
                .let { JsonObject().apply { addProperty("greeting_id", it.id) } }
        }
    }

    /** A greeting offered (category, text). The user's own is category 自定义. */
    class Greeting(val id: Long, val category: String, var word: String)

    val greetings = mutableListOf<Greeting>()
    /** The recruitments' mass messages (群发) tests put in: pid to its mass_bomb. */
    val massBombs = mutableMapOf<Long, JsonObject>()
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
                val picked = UserEndpoints.profileOf(request.sessionUser)?.get("chat_hi_word_default_word_idx")?.asString?.toLongOrNull()
                add("categories", JsonArray().apply { greetings.map { it.category }.distinct().forEach { add(it) } })
                add("words", JsonArray().apply {
                    greetings.forEach { g ->
                        add(JsonObject().apply {
                            addProperty("id", g.id); addProperty("category", g.category); addProperty("word", g.word)
                            addProperty("default_flag", if (g.id == picked) 1 else 0)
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

    private fun toJson(c: Conversation, black: Boolean = false) = JsonObject().apply {
        add("group_info", JsonObject().apply {
            addProperty("group_id", c.groupId)
            addProperty("group_name", c.name)
            addProperty("be_uid", c.beUid)
            addProperty("role_type", c.role)
            addProperty("unread_num", c.unread)
            addProperty("is_sticked", c.sticked)
            addProperty("is_no_disturbed", c.noDisturbed)
            addProperty("create_time", c.created)
        })
        add("group_other_info", JsonObject().apply {
            addProperty("is_black", if (black) 1 else 0)
            add("business_info", JsonObject().apply {
                addProperty("collected_worker", 0)
                add("uninterested_worker", JsonArray().apply {
                    synchronized(uninterested) { uninterested[c.owner to c.beUid] }.orEmpty().forEach { id ->
                        add(JsonObject().apply { addProperty("id", id); addProperty("reason", synchronized(uninterestedReasons) { uninterestedReasons[id] }) })
                    }
                })
            })
        })
        add("extend_info", JsonObject().apply { addProperty("pid", c.pid); addProperty("scene", c.scene); addProperty("is_pay", c.isPay) })
        c.lastText?.let { text ->
            add("last_message_info", JsonObject().apply {
                addProperty("msg_id", c.lastMsgId)
                addProperty("group_id", c.groupId)
                addProperty("msg_type", "text")
                addProperty("msg_sender", c.beUid)
                addProperty("send_time", c.lastSent)
                addProperty("msg_text", text)
                addProperty("is_active", 1)
                c.messages.lastOrNull { it.msgId == c.lastMsgId }?.let { m ->
                    addProperty("msg_type", m.type)
                    addProperty("msg_sender", m.sender)
                    m.data?.let { add("data", it) }
                }
            })
        }
    }
}
