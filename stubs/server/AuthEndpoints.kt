// Stand-in backend (stubs/server): the verification-code endpoints of the app's encrypted API
// (service/auth/vcode and the forms' v2/signup/getvcode, service/auth/vcode/verify, service/auth/logout and the settings page's
// service/auth/account/logout: the session's token no longer known) and the server's own pages:
// standin/sms, the messages a phone would have received (filtered by phone, paged, newest first),
// and standin/admin/pause|resume for the system-update state. A code given is checked by codeGiven too (a recruitment
// published with another contact number than the account's, WorkEndpoints).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom

object AuthEndpoints {
    const val CODE_BAD_PHONE = 10001
    const val CODE_TOO_FREQUENT = 10002
    const val CODE_WRONG_CODE = 10003
    private const val RESEND_MS = 60_000L
    private const val VALID_MS = 300_000L

    /** [purpose]: the request's type (login 1, …); one phone may get a code of each purpose within a minute. */
    private class Sms(val id: Int, val phone: String, val purpose: String, val code: String, val sentAt: Long) {
        var used = false
    }

    /** The codes given, oldest first. */
    private val outbox = mutableListOf<Sms>()

    /** The newest code [phone] was given that is unused and unexpired (under the outbox's lock). */
    private fun newestValid(phone: String) = outbox.lastOrNull { it.phone == phone && !it.used && System.currentTimeMillis() - it.sentAt < VALID_MS }

    /**
     * Whether [code] is the newest unused, unexpired code [phone] was given (compared as numbers: forms send it as
     * one); with [use] it is used up.
     */
    fun codeGiven(phone: String, code: String?, use: Boolean): Boolean = synchronized(outbox) {
        val sms = newestValid(phone)?.takeIf { code?.toDoubleOrNull() == it.code.toDouble() } ?: return false
        if (use) sms.used = true
        true
    }

    fun install(server: StandInServer) {
        val random = SecureRandom()

        val sendCode = ApiHandler { request ->
            val phone = request.param("phone") ?: request.param("tel") ?: request.param("telph") ?: ""
            if (!Regex("1\\d{10}").matches(phone)) throw ApiError(CODE_BAD_PHONE, "请输入正确的手机号")
            val now = System.currentTimeMillis()
            val sms = synchronized(outbox) {
                val purpose = request.param("type") ?: ""
                val last = outbox.lastOrNull { it.phone == phone && it.purpose == purpose }
                if (last != null && now - last.sentAt < RESEND_MS) throw ApiError(CODE_TOO_FREQUENT, "验证码发送过于频繁，请稍后再试")
                Sms(outbox.size + 1, phone, purpose, (0 until request.intParam("length", 6).coerceIn(4, 6)).map { random.nextInt(10) }.joinToString(""), now).also { outbox.add(it) }
            }
            JsonObject().apply {
                addProperty("phone", sms.phone)
                addProperty("expire_seconds", VALID_MS / 1000)
                addProperty("interval_seconds", RESEND_MS / 1000)
            }
        }
        server.routes.add("POST", "service/auth/vcode", handler = sendCode)
        // the forms' contact phone (telph, type 7) asks the same store
        server.routes.add("POST", "v2/signup/getvcode", handler = sendCode)

        server.routes.add("POST", "service/auth/vcode/verify") { request ->
            val phone = request.param("phone") ?: request.param("tel") ?: ""
            val code = request.param("code") ?: ""
            synchronized(outbox) {
                val sms = newestValid(phone)
                if (sms == null || sms.code != code) throw ApiError(CODE_WRONG_CODE, "验证码错误或已过期")
                sms.used = true
            }
            JsonObject().apply {
                addProperty("phone", phone)
                addProperty("token", server.openSession(phone))
            }
        }

        val logout = ApiHandler { request -> JsonObject().apply { addProperty("logout", server.closeSession(request.headers["token"])) } }
        server.routes.add("POST", "service/auth/logout", needsSession = true, logout)
        server.routes.add("POST", "service/auth/account/logout", needsSession = true, logout)

        server.routes.add("GET", "standin/sms") { request ->
            val phone = request.param("phone")
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 100)
            val hits = synchronized(outbox) { outbox.filter { phone == null || it.phone == phone }.reversed() }
            JsonObject().apply {
                addProperty("page", page)
                addProperty("page_size", size)
                addProperty("total", hits.size)
                add("list", JsonArray().apply {
                    hits.drop((page - 1) * size).take(size).forEach { sms ->
                        add(JsonObject().apply {
                            addProperty("id", sms.id)
                            addProperty("phone", sms.phone)
                            addProperty("code", sms.code)
                            addProperty("sent_at", sms.sentAt)
                            addProperty("used", sms.used)
                        })
                    }
                })
            }
        }

        server.routes.add("POST", "standin/admin/pause") { request ->
            val type = request.param("type") ?: "url"
            server.pauseForUpdate(type, request.param(type) ?: "", request.param("allow_return") == "true")
            JsonObject().apply { addProperty("paused", true) }
        }

        server.routes.add("POST", "standin/admin/resume") { _ ->
            server.resume()
            JsonObject().apply { addProperty("paused", false) }
        }
    }
}
