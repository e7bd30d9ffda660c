// Stand-in backend (stubs/server): the user part's endpoints. Login with a phone number and a code
// (service/auth/login, login_mode 1; the code is checked by the verification-code endpoint
// service/auth/vcode/verify; a union_id sent along binds that WeChat user to the account) or with
// WeChat (login_mode 3: the code WeChat handed the app, and the app id; a WeChat user bound to an
// account signs in, another is answered its union_id to bind a phone with; a signed-in account binds
// one by its code, service/user/wechat/v2/bind). WeChat's side is
// standin/wechat/authorize: a WeChat user (union_id) agrees, and WeChat hands out a one-time code,
// as its app answers the app. The role the user chooses (service/user/self/user-type-change-record)
// is kept and answered. The account settings' calls: changing the phone number (a code to the old
// number, service/auth/account/get/code, checked by service/auth/account/change-telephone, then
// within ten minutes the new number's code, service/auth/account/modify/telephone; sessions opened
// under the old number still name the account), the WeChat service account reminders
// (wxchat/get-wx-status, wxchat/get-wx-unbound; standin/wechat/follow is the user following it in
// WeChat), the profile fields changed (service/user/info, head_pic shown by self/info), what the user
// still owns (service/user/self/residue-asset: none here), the reasons for cancelling
// (service/auth/account/cancel-reason-list, from `cancelReasons` a test puts in) and cancelling
// (service/auth/account/cancellation: the session ends, the phone signs in no more, 10037), signing in
// another device by its QR code (standin/qrcode/new makes the device's code; service/auth/qrcode/scan,
// service/auth/qrcode/confirm/login; standin/qrcode/{key} tells its state), whether a resume may be
// exchanged in a chat (service/user/exchange/check_workcard: the card WorkFindEndpoints keeps). The signed-in user's profile and the mine page's function blocks
// (service/user/self/info, service/user/self/my-services), the user's recommendation and privacy
// switches (service/util/shielding-and-filtering, only those set), and finding back an account
// (service/auth/findaccount/getquestion, refresh/ques, check, change-telephone, and the code for
// the new number, v2/signup/getVcodeToFindAccount). Accounts are made on
// their first login; standin/user/contact adds a contact that the find-back questions ask about.
// The WeChat number the user gives for exchanges (service/worker/info/worker, answered by
// service/worker/info/exchangeWechatstatus), the name changed through the older API
// (jlsignup/upuserinfo: username, or realname), the pop-ups due by window (service/system/popup/status:
// those a test puts in `popups`, the rest not shown).
// Nothing here is paid for: the profile answers vip 0, not verified; its bean, collection and contact counts are
// what CommonEndpoints and WorkEndpoints keep, its chat_config the greetings switch posted to service/user/info.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.SecureRandom

object UserEndpoints {
    const val CODE_UNSUPPORTED_MODE = 10201
    const val CODE_NO_ACCOUNT = 10202
    const val CODE_BAD_TOKEN = 10203
    const val CODE_PHONE_TAKEN = 10204
    const val CODE_BAD_ID_CARD = 10205
    const val CODE_WECHAT_AUTH = 10206
    const val CODE_WECHAT_TAKEN = 10207
    const val CODE_BAD_ROLE = 10208
    const val CODE_OLD_PHONE_UNCHECKED = 10209
    /** The app's code for an account that was cancelled (AbstractLoginService tells it with its own prompt). */
    const val CODE_ACCOUNT_CANCELLED = 10037
    const val CODE_BAD_QRCODE = 10210

    /** The reasons for cancelling an account the app offers, by group (name → reasons); a test puts them in. */
    val cancelReasons = LinkedHashMap<String, List<String>>()
    private const val PHONE_CHECK_VALID_MS = 600_000L
    private const val QUESTION_SIZE = 3

    private class Contact(val cid: Int, val name: String, val phone: String)

    private class Account(val uid: Int, var phone: String, val registerTime: Long) {
        var role = 1
        /** When the code sent to the account's phone was last checked (changing the phone number's first step). */
        var phoneCheckedAt = 0L
        /** The profile fields the user changed (service/user/info), head_pic among them. */
        val profile = JsonObject()
        /** Whether the user follows the WeChat service account for reminders (wxchat/get-wx-status). */
        var wechatReminders = false
        /** The WeChat user bound to the account (a WeChat login signs it in). */
        var unionId: String? = null
        var nickname = "用户" + phone.takeLast(4)
        var idCard: String? = null
        /** The recommendation and privacy switches the user set (service/util/shielding-and-filtering). */
        val shieldSwitches = JsonObject()
        val contacts = mutableListOf<Contact>()
    }

    /** A set of find-back questions: [passed] once the check was answered right. */
    private class FindBack(val phone: String, val choices: List<Contact>) {
        var passed = false
    }

    /** The pop-ups due per window name ({show, extra}); a window not here is not shown. */
    val popups = mutableMapOf<String, JsonObject>()

    /** The profile fields signed-in user [phone] changed (service/user/info), for other parts' answers. */
    var profileOf: (String?) -> JsonObject? = { null }
        private set

    /** Each signed-up phone's uid, as sign-in hands it to the app (other parts' calls know the user by phone). */
    val uidsByPhone = java.util.concurrent.ConcurrentHashMap<String, Int>()

    fun install(server: StandInServer) {
        RecordWorkEndpoints.install(server)
        val accounts = LinkedHashMap<String, Account>()
        val findBacks = mutableMapOf<String, FindBack>()
        val random = SecureRandom()
        var nextCid = 1
        var nextUid = 100001
        /** Cancelled accounts' phones, with the reasons given: such a phone no longer signs in. */
        val cancelled = mutableMapOf<String, JsonObject>()
        /** Login QR codes another device shows (key → the phone that scanned it, then confirmed). */
        class QrLogin { var scannedBy: String? = null; var confirmed = false }
        val qrLogins = mutableMapOf<String, QrLogin>()
        /** WeChat's one-time codes, each for the WeChat user (union id) who agreed. */
        val wechatCodes = mutableMapOf<String, String>()
        /** The WeChat users whose code a WeChat login took: only they may be bound to an account. */
        val wechatUsers = mutableSetOf<String>()

        fun verifyCode(phone: String, code: String) {
            val verify = server.routes.find("POST", "service/auth/vcode/verify")
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "验证码服务不可用")
            val body = JsonObject().apply { addProperty("phone", phone); addProperty("code", code) }
            verify.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/auth/vcode/verify", emptyMap(), emptyMap(), emptyMap(), body, null))
        }

        /** A changed phone number's earlier one, so the sessions opened under it still name the account. */
        val movedPhones = mutableMapOf<String, String>()

        fun account(request: ApiRequest): Account = synchronized(accounts) {
            val user = request.sessionUser ?: ""
            accounts[user] ?: accounts[movedPhones[user] ?: ""] ?: throw ApiError(GlobalCodes.TOKEN_INVALID, "请先登录")
        }

        profileOf = { user -> synchronized(accounts) { (accounts[user ?: ""] ?: accounts[movedPhones[user ?: ""] ?: ""])?.profile?.deepCopy() } }

        fun sendCode(phone: String): JsonElement? {
            val vcode = server.routes.find("POST", "service/auth/vcode") ?: throw ApiError(GlobalCodes.NOT_FOUND, "验证码服务不可用")
            val body = JsonObject().apply { addProperty("phone", phone); addProperty("type", "change-telephone") }
            return vcode.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/auth/vcode", emptyMap(), emptyMap(), emptyMap(), body, null))
        }

        fun cell(id: Int, name: String, link: String) = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("link", link)
        }

        fun questions(findBack: FindBack, token: String) = JsonObject().apply {
            addProperty("token", token)
            add("list", JsonArray().apply {
                findBack.choices.forEach { add(JsonObject().apply { addProperty("cid", it.cid.toString()); addProperty("options", it.name) }) }
            })
        }

        fun pickChoices(account: Account): List<Contact> = account.contacts.shuffled(random).take(QUESTION_SIZE)

        fun loginAnswer(account: Account, isNew: Boolean) = JsonObject().apply {
            addProperty("token", server.openSession(account.phone))
            addProperty("uid", account.uid)
            addProperty("role", account.role)
            addProperty("telephone", account.phone)
            addProperty("nickname", account.nickname)
            addProperty("verified", 0)
            addProperty("new_user_flag", if (isNew) 1 else 0)
            addProperty("yp", 1)
            addProperty("bind_wx_flag", if (account.unionId != null) 1 else 0)
            account.unionId?.let { addProperty("union_id", it) }
            addProperty("register_time", account.registerTime)
        }

        server.routes.add("POST", "service/auth/login") { request ->
            when (request.intParam("login_mode", 1)) {
                1 -> {
                    val phone = request.param("tel") ?: ""
                    if (synchronized(accounts) { phone in cancelled }) throw ApiError(CODE_ACCOUNT_CANCELLED, "账号已注销")
                    verifyCode(phone, request.param("code") ?: "")
                    val unionId = request.param("union_id")?.takeIf { it.isNotEmpty() }
                    synchronized(accounts) {
                        if (unionId != null) {
                            if (unionId !in wechatUsers || request.param("appid").isNullOrEmpty()) throw ApiError(CODE_WECHAT_AUTH, "微信授权已失效，请重新登录")
                            if (accounts.values.any { it.unionId == unionId && it.phone != phone }) throw ApiError(CODE_WECHAT_TAKEN, "该微信已绑定其他账号")
                            if (accounts[phone]?.unionId.let { it != null && it != unionId }) throw ApiError(CODE_WECHAT_TAKEN, "该手机号已绑定其他微信")
                        }
                        val (account, isNew) = accounts[phone]?.let { it to false }
                            ?: (Account(nextUid++, phone, System.currentTimeMillis()).also { accounts[phone] = it; uidsByPhone[phone] = it.uid; movedPhones.remove(phone) } to true)
                        if (unionId != null) account.unionId = unionId
                        loginAnswer(account, isNew)
                    }
                }
                3 -> {
                    if (request.param("appid").isNullOrEmpty()) throw ApiError(CODE_WECHAT_AUTH, "微信授权失败，请重试")
                    val unionId = synchronized(wechatCodes) { wechatCodes.remove(request.param("code") ?: "") }
                        ?: throw ApiError(CODE_WECHAT_AUTH, "微信授权失败，请重试")
                    synchronized(accounts) {
                        wechatUsers.add(unionId)
                        accounts.values.firstOrNull { it.unionId == unionId }?.let { loginAnswer(it, false) }
                            // Not bound yet: the app binds a phone with this union id (login_mode 1).
                            ?: JsonObject().apply {
                                addProperty("union_id", unionId)
                                addProperty("yp", 0)
                                addProperty("bind_wx_flag", 0)
                            }
                    }
                }
                else -> throw ApiError(CODE_UNSUPPORTED_MODE, "该登录方式暂不可用，请使用手机号登录")
            }
        }

        // WeChat's side of a login: the WeChat user [union_id] agrees, WeChat hands the app a one-time code.
        server.routes.add("POST", "standin/wechat/authorize") { request ->
            val unionId = request.param("union_id")?.takeIf { it.isNotEmpty() } ?: throw ApiError(CODE_WECHAT_AUTH, "union_id missing")
            val code = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
            synchronized(wechatCodes) { wechatCodes[code] = unionId }
            JsonObject().apply { addProperty("code", code) }
        }

        // 关联微信: the signed-in account binds the WeChat user whose one-time code WeChat handed the app.
        server.routes.add("PUT", "service/user/wechat/v2/bind", needsSession = true) { request ->
            val account = account(request)
            if (request.param("appid").isNullOrEmpty()) throw ApiError(CODE_WECHAT_AUTH, "微信授权失败，请重试")
            val unionId = synchronized(wechatCodes) { wechatCodes.remove(request.param("code") ?: "") }
                ?: throw ApiError(CODE_WECHAT_AUTH, "微信授权失败，请重试")
            synchronized(accounts) {
                if (accounts.values.any { it.unionId == unionId && it !== account }) throw ApiError(CODE_WECHAT_TAKEN, "该微信已绑定其他账号")
                if (account.unionId.let { it != null && it != unionId }) throw ApiError(CODE_WECHAT_TAKEN, "该手机号已绑定其他微信")
                wechatUsers.add(unionId)
                account.unionId = unionId
            }
            JsonObject() as JsonElement
        }

        // The role the user chooses (1 looking for work, 2 hiring), kept for the user's later answers.
        server.routes.add("POST", "service/user/self/user-type-change-record", needsSession = true) { request ->
            val account = account(request)
            val role = request.intParam("type", 0)
            if (role != 1 && role != 2) throw ApiError(CODE_BAD_ROLE, "请选择身份")
            synchronized(accounts) { account.role = role }
            JsonObject().apply { addProperty("role", role); addProperty("page", request.intParam("page", 0)) }
        }

        // Changing the phone number: a code to the account's own number or to a new one no account holds.
        server.routes.add("POST", "service/auth/account/get/code", needsSession = true) { request ->
            val account = account(request)
            val phone = request.param("telph") ?: ""
            if (phone != account.phone && synchronized(accounts) { accounts.containsKey(phone) }) throw ApiError(CODE_PHONE_TAKEN, "该手机号已注册")
            sendCode(phone)
        }
        // The first step: the code sent to the account's own number.
        server.routes.add("POST", "service/auth/account/change-telephone", needsSession = true) { request ->
            val account = account(request)
            if (request.param("tel_ph") != account.phone) throw ApiError(CODE_OLD_PHONE_UNCHECKED, "原手机号不正确")
            verifyCode(account.phone, request.param("vcode") ?: "")
            synchronized(accounts) { account.phoneCheckedAt = System.currentTimeMillis() }
            JsonObject().apply { addProperty("telephone", account.phone) }
        }
        // The second step, within ten minutes of the first: the new number and the code sent to it.
        server.routes.add("POST", "service/auth/account/modify/telephone", needsSession = true) { request ->
            val account = account(request)
            val phone = request.param("mext_tel_ph") ?: ""
            if (request.param("tel_ph") != account.phone || System.currentTimeMillis() - account.phoneCheckedAt > PHONE_CHECK_VALID_MS) {
                throw ApiError(CODE_OLD_PHONE_UNCHECKED, "请先验证原手机号")
            }
            verifyCode(phone, request.param("vcode") ?: "")
            synchronized(accounts) {
                if (accounts.containsKey(phone)) throw ApiError(CODE_PHONE_TAKEN, "该手机号已注册")
                val old = account.phone
                accounts.remove(old)
                account.phone = phone
                account.phoneCheckedAt = 0L
                accounts[phone] = account
                uidsByPhone[phone] = account.uid
                movedPhones[old] = phone
            }
            JsonObject().apply { addProperty("telephone", phone) }
        }

        // The user's WeChat service account reminders (the older API): followed or not, and the unfollowing.
        server.routes.add("POST", "wxchat/get-wx-status", needsSession = true) { request ->
            val account = account(request)
            JsonObject().apply {
                addProperty("status", if (account.wechatReminders) 1 else 0)
                addProperty("is_bind_official_account", if (account.wechatReminders) 1 else 0)
            }
        }
        server.routes.add("POST", "wxchat/get-wx-unbound", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) { account.wechatReminders = false }
            JsonObject()
        }
        // WeChat's side: the user follows the service account (in WeChat, outside the app).
        server.routes.add("POST", "standin/wechat/follow") { request ->
            val account = synchronized(accounts) { accounts[request.param("phone") ?: ""] } ?: throw ApiError(CODE_NO_ACCOUNT, "该手机号未注册")
            synchronized(accounts) { account.wechatReminders = true }
            JsonObject()
        }

        // The profile fields the user changes (head picture, greeting and contact settings …), kept as posted.
        server.routes.add("POST", "service/user/info", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) {
                for ((key, value) in request.body.entrySet()) if (value.isJsonPrimitive) account.profile.add(key, value)
            }
            JsonObject().apply { account.profile.get("head_pic")?.let { add("avatar", it) } }
        }

        server.routes.add("PUT", "service/worker/info/worker", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) { request.param("wechat")?.let { account.profile.addProperty("wechat", it) } }
            JsonObject()
        }
        server.routes.add("GET", "service/worker/info/exchangeWechatstatus", needsSession = true) { request ->
            val account = account(request)
            JsonObject().apply { addProperty("wechat", synchronized(accounts) { account.profile.get("wechat")?.asString } ?: "") }
        }
        // The older API's name change: the token comes as a header or, from the older client, a form field.
        server.routes.add("POST", "jlsignup/upuserinfo") { request ->
            val user = request.sessionUser ?: server.userOfToken(request.param("token"))
            val account = synchronized(accounts) { accounts[user ?: ""] } ?: throw ApiError(GlobalCodes.TOKEN_INVALID, "请先登录")
            synchronized(accounts) {
                request.param("username")?.takeIf { it.isNotBlank() }?.let { account.nickname = it }
                request.param("realname")?.takeIf { it.isNotBlank() }?.let { account.profile.addProperty("real_name", it) }
            }
            JsonObject().apply {
                addProperty("uid", account.uid.toString()); addProperty("telephone", account.phone)
                addProperty("nickname", account.nickname); addProperty("real_name", account.profile.get("real_name")?.asString)
            }
        }
        server.routes.add("GET", "service/system/popup/status") { request ->
            JsonObject().apply {
                add("status_infos", JsonObject().apply {
                    (request.param("windows") ?: "").split(',').filter { it.isNotBlank() }.forEach { window ->
                        add(window, synchronized(popups) { popups[window]?.deepCopy() } ?: JsonObject().apply { addProperty("show", false) })
                    }
                })
            }
        }

        // What the user still owns before cancelling: the stand-in's users hold no beans, points or paid positions.
        server.routes.add("GET", "service/user/self/residue-asset", needsSession = true) { request ->
            account(request)
            JsonObject().apply {
                addProperty("beans", 0)
                addProperty("integral", 0)
                addProperty("bomb_position_num", 0)
                addProperty("enterprise_vip_expire", 0)
            }
        }
        server.routes.add("GET", "service/auth/account/cancel-reason-list") { _ ->
            JsonArray().apply {
                synchronized(cancelReasons) { cancelReasons.toList() }.forEach { (group, reasons) ->
                    add(JsonObject().apply {
                        addProperty("name", group)
                        add("list", JsonArray().apply { reasons.forEach { add(JsonObject().apply { addProperty("name", it) }) } })
                    })
                }
            }
        }
        // Cancelling the account: its session ends and its phone signs in no more.
        server.routes.add("POST", "service/auth/account/cancellation", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) {
                accounts.remove(account.phone)
                cancelled[account.phone] = request.body.deepCopy()
            }
            server.closeSession(request.headers["token"])
            JsonObject()
        }

        // Signing in another device by its QR code: the device's code (standin/qrcode/new), scanned, then confirmed.
        server.routes.add("POST", "standin/qrcode/new") { _ ->
            val key = (1..16).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
            synchronized(qrLogins) { qrLogins[key] = QrLogin() }
            JsonObject().apply { addProperty("login_key", key) }
        }
        server.routes.add("GET", "standin/qrcode/{key}") { request ->
            val qr = synchronized(qrLogins) { qrLogins[request.pathParams["key"]] } ?: throw ApiError(CODE_BAD_QRCODE, "二维码已失效")
            JsonObject().apply { addProperty("scanned_by", qr.scannedBy); addProperty("confirmed", qr.confirmed) }
        }
        server.routes.add("POST", "service/auth/qrcode/scan", needsSession = true) { request ->
            val account = account(request)
            val qr = synchronized(qrLogins) { qrLogins[request.param("qrcode_key") ?: ""] }
            if (qr == null || qr.confirmed) throw ApiError(CODE_BAD_QRCODE, "二维码已失效，请刷新后重新扫码")
            synchronized(qrLogins) { qr.scannedBy = account.phone }
            JsonObject()
        }
        server.routes.add("POST", "service/auth/qrcode/confirm/login", needsSession = true) { request ->
            val account = account(request)
            val qr = synchronized(qrLogins) { qrLogins[request.param("qrcode_key") ?: ""] }
            if (qr == null || qr.confirmed || qr.scannedBy != account.phone) throw ApiError(CODE_BAD_QRCODE, "二维码已失效，请刷新后重新扫码")
            synchronized(qrLogins) { qr.confirmed = true }
            JsonObject()
        }

        // Whether a resume may be exchanged in a chat: the worker's own card (type 1), or the other side's (type 2, group_id its uid).
        server.routes.add("GET", "service/user/exchange/check_workcard", needsSession = true) { request ->
            val account = account(request)
            val holder = if (request.intParam("user_type", 1) == 2) {
                val uid = request.param("group_id")?.toIntOrNull()
                uidsByPhone.entries.firstOrNull { it.value == uid }?.key
            } else account.phone
            JsonObject().apply {
                addProperty("can_send", holder != null && synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards.containsKey(holder) })
                add("work_card_urls", JsonArray())
            }
        }

        // The login page's mini program offer: none is set up here.
        server.routes.add("POST", "service/auth/notice-turn-on") { _ ->
            JsonObject().apply { addProperty("turn_on", 0) }
        }

        server.routes.add("GET", "service/user/self/info", needsSession = true) { request ->
            val account = account(request)
            JsonObject().apply {
                add("user_profile", JsonObject().apply {
                    addProperty("uid", account.uid)
                    addProperty("show_name", account.nickname)
                    addProperty("telephone", account.phone)
                    val headPic = synchronized(accounts) { account.profile.get("head_pic")?.asString }
                    addProperty("head_pic", headPic ?: "")
                    addProperty("is_default_head_pic", if (headPic.isNullOrEmpty()) 1 else 0)
                    addProperty("integral", 0)
                    addProperty("pick_integral", 0)
                    addProperty("work_status", 0)
                    addProperty("work_status_text", "正在找工作")
                })
                addProperty("role", account.role)
                val uid = WorkEndpoints.uidOf(request.sessionUser)
                // the beans service/integral/kaigong-bean answers; the recruitments and workers collected; those contacted
                addProperty("bean_count", CommonEndpoints.beansOf(uid))
                addProperty("favorite_count", synchronized(WorkEndpoints.jobs) {
                    WorkEndpoints.favorites[uid].orEmpty().count { pid -> WorkEndpoints.jobs.any { it.pid == pid } } + WorkEndpoints.workerFavorites[uid].orEmpty().size
                })
                addProperty("contacted_count", synchronized(WorkEndpoints.contacts) {
                    WorkEndpoints.contacts.values.count { uid in it } + CommonEndpoints.workerContacts.values.count { uid in it }
                })
                addProperty("feedback_num", 0)
                addProperty("reject_job_count", 0)
                addProperty("resume_perfectness", 0)
                addProperty("vip", 0)
                // a worker card posted (service/resume/update, WorkFindEndpoints)
                addProperty("is_published_business_card", synchronized(WorkFindEndpoints.cards) { account.phone in WorkFindEndpoints.cards })
                add("verified_info", JsonObject().apply {
                    addProperty("verified", 0)
                    addProperty("certification", 0)
                })
                // the greetings switch the greetings page posts (service/user/info chat_hi_word_switch)
                add("chat_config", JsonObject().apply {
                    synchronized(accounts) { account.profile.get("chat_hi_word_switch")?.asString?.toIntOrNull() }?.let { addProperty("chat_hi_word_switch", it) }
                })
            }
        }

        server.routes.add("GET", "service/user/self/my-services", needsSession = true) { request ->
            account(request)
            JsonObject().apply {
                add("tools", JsonArray().apply {
                    add(cell(3, "领开工豆", "https://funcclick?open_type=web&open_path=/open/webview&url=/activity/beans"))
                    add(cell(6, "实名认证", "https://funcclick?open_type=web&open_path=/open/webview&url=/user/realname/auth"))
                })
                add("work_day", JsonArray())
                add("services", JsonArray())
            }
        }

        // The code sent to the new phone number when finding back an account (the older API).
        server.routes.add("POST", "v2/signup/getVcodeToFindAccount") { request ->
            val vcode = server.routes.find("POST", "service/auth/vcode")
                ?: throw ApiError(GlobalCodes.NOT_FOUND, "验证码服务不可用")
            // The older API's codes have 4 digits (the find-back page takes no other length).
            val body = JsonObject().apply { addProperty("phone", request.param("telephone") ?: ""); addProperty("length", 4) }
            vcode.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/auth/vcode", emptyMap(), emptyMap(), emptyMap(), body, null))
        }

        // Find back an account: the questions ask for the phone number of one of its contacts.
        server.routes.add("POST", "service/auth/findaccount/getquestion") { request ->
            val phone = request.param("telephone") ?: ""
            val account = synchronized(accounts) { accounts[phone] } ?: throw ApiError(CODE_NO_ACCOUNT, "该手机号未注册")
            val idCard = request.param("idcard")
            if (idCard != null && account.idCard != null && account.idCard != idCard) throw ApiError(CODE_BAD_ID_CARD, "身份证号码与账号不符")
            if (account.contacts.isEmpty()) throw ApiError(CODE_NO_ACCOUNT, "该账号暂无可验证的信息，请联系客服")
            val token = (1..24).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
            val findBack = FindBack(phone, pickChoices(account))
            synchronized(findBacks) { findBacks[token] = findBack }
            questions(findBack, token)
        }

        server.routes.add("POST", "service/auth/findaccount/refresh/ques") { request ->
            val token = request.param("token") ?: ""
            val old = synchronized(findBacks) { findBacks[token] } ?: throw ApiError(CODE_BAD_TOKEN, "验证已失效，请重新开始")
            val account = synchronized(accounts) { accounts[old.phone] } ?: throw ApiError(CODE_NO_ACCOUNT, "该手机号未注册")
            val findBack = FindBack(old.phone, pickChoices(account))
            synchronized(findBacks) { findBacks[token] = findBack }
            questions(findBack, token)
        }

        server.routes.add("POST", "service/auth/findaccount/check") { request ->
            val token = request.param("token") ?: ""
            val findBack = synchronized(findBacks) { findBacks[token] } ?: throw ApiError(CODE_BAD_TOKEN, "验证已失效，请重新开始")
            val cid = request.intParam("cid", -1)
            val contact = findBack.choices.firstOrNull { it.cid == cid }
            val pass = contact != null && contact.phone == request.param("telephone")
            findBack.passed = pass
            JsonObject().apply { addProperty("is_pass", pass) }
        }

        server.routes.add("POST", "service/auth/findaccount/change-telephone") { request ->
            val token = request.param("token") ?: ""
            val findBack = synchronized(findBacks) { findBacks[token] }
            if (findBack == null || !findBack.passed) throw ApiError(CODE_BAD_TOKEN, "验证已失效，请重新开始")
            val phone = request.param("telephone") ?: ""
            verifyCode(phone, request.param("vcode") ?: "")
            synchronized(accounts) {
                if (accounts.containsKey(phone)) throw ApiError(CODE_PHONE_TAKEN, "该手机号已注册")
                val account = accounts.remove(findBack.phone) ?: throw ApiError(CODE_NO_ACCOUNT, "该手机号未注册")
                account.phone = phone
                accounts[phone] = account
                uidsByPhone.remove(findBack.phone); uidsByPhone[phone] = account.uid
            }
            synchronized(findBacks) { findBacks.remove(token) }
            JsonObject().apply { addProperty("telephone", phone) }
        }

        // The user's recommendation and privacy switches: only those the user set are answered.
        server.routes.add("GET", "service/util/shielding-and-filtering", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) { account.shieldSwitches.deepCopy() } as JsonElement
        }
        server.routes.add("POST", "service/util/shielding-and-filtering", needsSession = true) { request ->
            val account = account(request)
            synchronized(accounts) {
                for ((key, value) in request.body.entrySet()) if (value.isJsonPrimitive) account.shieldSwitches.add(key, value)
            }
            JsonObject() as JsonElement
        }

        // The stand-in's own page: adds a contact of an account (what the find-back questions use).
        server.routes.add("POST", "standin/user/contact") { request ->
            val phone = request.param("phone") ?: ""
            val account = synchronized(accounts) { accounts[phone] } ?: throw ApiError(CODE_NO_ACCOUNT, "该手机号未注册")
            val contact = synchronized(accounts) {
                Contact(nextCid++, request.param("name") ?: "", request.param("contact_phone") ?: "").also { account.contacts.add(it) }
            }
            JsonObject().apply { addProperty("cid", contact.cid) } as JsonElement
        }
    }
}
