// Stand-in backend (stubs/server): the app's API server, which can't be had here, as a small
// working replacement on 127.0.0.1 (a free port, the JDK's com.sun.net.httpserver). It speaks the
// protocol of the app's interceptors (com.daltato.net.core.interceptor): for hosts starting with
// "wmc", and for any request whose body arrives AES-encrypted (the interfaces that carry the common
// layer's ReqEncryptInterceptor), the body is opened and the answer carries its data encrypted as
// a string; the
// envelope is {"code", "message", "data"}; the global codes are in GlobalCodes; while paused for an
// update every answer's data is {"errcode": "system_pause", "system_pause_data": {...}}, which
// SystemUpdateInterceptor turns into its prompt. Endpoints live in `routes` (see AuthEndpoints).
//
// It answers for the host names under HOST (its base URL is BASE_URL); start() installs a proxy
// selector that sends requests for those names to it, the way a hosts entry would. The app is
// pointed at it by the system property BASE_URL_PROPERTY (read in UclientApplication.onCreate).
// The older API's paths (jlsignup/…, v2/…) answer both envelopes: {code, message, data} with the
// older {state (1 done), errno, errmsg, values}, as their callers read either. AMap's web services
// (the host restapi) answer in their own form, without the envelope.
package server

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.Executors

class StandInServer(aesKey: String = DEFAULT_KEY, aesAad: String = DEFAULT_AAD) {

    companion object {
        /** The system property that the app's start reads its API base URL from. */
        const val BASE_URL_PROPERTY = "jlongg.api.base_url"
        const val HOST = "standin.test"
        const val BASE_URL = "http://wmc.$HOST/"
        /** The release key and AAD of com.daltato.net.encrypt (what a non-debug app uses). */
        const val DEFAULT_KEY = "AES_KEY_PROD_PLACEHOLDER"
        const val DEFAULT_AAD = "AES_AAD_PROD_PLACEHOLDER"

        /** One server per process (per class loader), started on first use with every endpoint. */
        @JvmStatic
        val shared: StandInServer by lazy { StandInServer().also { AuthEndpoints.install(it); EventReportEndpoints.install(it); WorkEndpoints.install(it); RecruitEndpoints.install(it); MessageEndpoints.install(it); UserEndpoints.install(it); LoginEndpoints.install(it); CommonEndpoints.install(it); AppMainEndpoints.install(it); WorkFindEndpoints.install(it); SignInEndpoints.install(it); FindsideEndpoints.install(it); H5Endpoints.install(it); PublishingEndpoints.install(it); WebServEndpoints.install(it); PlaceEndpoints.install(it) }.start() }

        /**
         * Each Robolectric sandbox (class loader) has its own [shared] server, but the JVM one proxy selector: the
         * system properties (JVM-wide) name the selector of the server the running test started, to which every
         * server's selector (kept by HTTP clients made earlier) hands the app's hosts.
         */
        private const val CURRENT_SELECTOR = "standin.current.selector"

        /** Starts the shared server and points the app's setting (and the app's hosts) at it. */
        @JvmStatic
        fun startForApp(): StandInServer {
            val server = shared
            System.getProperties()[CURRENT_SELECTOR] = server.selector
            System.setProperty(BASE_URL_PROPERTY, BASE_URL)
            return server
        }
    }

    /** One request as it came over the wire, and the answer as it went back. */
    class Exchange(val method: String, val url: String, val headers: Map<String, String>, val body: String, val answer: String)

    val routes = Routes()
    val crypto = ApiCrypto(aesKey, aesAad)
    private val tokens = mutableMapOf<String, String>()
    private val random = SecureRandom()
    private val log = ArrayDeque<Exchange>()
    private var pause: JsonObject? = null
    private var server: HttpServer? = null
    private var selector: ProxySelector? = null

    val port: Int get() = server?.address?.port ?: -1

    fun start(): StandInServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> serve(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        http.start()
        server = http
        val previous = ProxySelector.getDefault()
        selector = object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                val host = uri.host ?: ""
                val current = System.getProperties()[CURRENT_SELECTOR] as? ProxySelector
                val ours = host == ChatSocketServer.WS_HOST || host == HOST || host.endsWith(".$HOST")
                if (ours && current != null && current !== this) return current.select(uri)
                if (host == ChatSocketServer.WS_HOST && chatSocket != null) {
                    return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), chatSocket!!.port)))
                }
                if (host == HOST || host.endsWith(".$HOST")) {
                    return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), port)))
                }
                return previous?.select(uri) ?: listOf(Proxy.NO_PROXY)
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {
                previous?.connectFailed(uri, sa, ioe)
            }
        }
        ProxySelector.setDefault(selector)
        System.getProperties()[CURRENT_SELECTOR] = selector
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Opens a session for user; the app sends the token in its "token" header. */
    @Synchronized
    fun openSession(user: String): String {
        val token = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
        tokens[token] = user
        return token
    }

    @Synchronized
    fun closeSession(token: String?): Boolean = tokens.remove(token) != null

    @Synchronized
    private fun sessionUser(token: String?): String? = token?.let { tokens[it] }

    /** The user of a session token (the long connection's stand-in asks). */
    fun userOfToken(token: String?): String? = sessionUser(token)

    /** The long connection's stand-in, when one was started (MessageEndpoints starts it). */
    @Volatile
    var chatSocket: ChatSocketServer? = null

    /** Pauses the system for an update: every API answer then tells the app to show this page. */
    @Synchronized
    fun pauseForUpdate(type: String, content: String, allowReturn: Boolean) {
        pause = JsonObject().apply {
            addProperty("type", type)
            addProperty(if (type == "html") "html" else "url", content)
            addProperty("allow_return", allowReturn)
        }
    }

    @Synchronized
    fun resume() {
        pause = null
    }

    /** The latest exchanges, oldest first (at most 100 are kept). */
    @Synchronized
    fun exchanges(): List<Exchange> = log.toList()

    @Synchronized
    private fun record(exchange: Exchange) {
        log.addLast(exchange)
        while (log.size > 100) log.removeFirst()
    }

    private fun serve(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            val host = (uri.host ?: exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: "").lowercase()
            val path = uri.rawPath?.let { URLDecoder.decode(it, "UTF-8") } ?: "/"
            val method = exchange.requestMethod.uppercase()
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString(",") }
            val encrypted = host.startsWith("wmc") || sealed(method, headers["content-type"], raw)
            val (status, envelope) = answer(method, host, path, uri.rawQuery, headers, raw, encrypted)
            val text = envelope.toString()
            record(Exchange(method, if (uri.isAbsolute) uri.toString() else "http://$host$uri", headers, raw, text))
            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", "application/json;charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            exchange.sendResponseHeaders(500, -1)
        } finally {
            exchange.close()
        }
    }

    private fun answer(
        method: String, host: String, path: String, rawQuery: String?,
        headers: Map<String, String>, raw: String, encrypted: Boolean
    ): Pair<Int, JsonObject> {
        val own = path.trimStart('/').startsWith("standin/")
        synchronized(this) { pause }?.takeIf { !own }?.let { pauseData ->
            val data = JsonObject().apply {
                addProperty("errcode", "system_pause")
                add("system_pause_data", pauseData.deepCopy())
            }
            return 200 to envelope(GlobalCodes.SYSTEM_PAUSE, "系统升级中", data, false)
        }
        val match = routes.find(method, path)
            ?: return 404 to envelope(GlobalCodes.NOT_FOUND, "no such api: $method $path", null, false)
        val contentType = headers["content-type"]?.lowercase() ?: ""
        var text = raw.trim()
        if (encrypted && (method == "POST" || method == "PUT") && text.isNotEmpty() && !contentType.startsWith("multipart")) {
            text = crypto.decrypt(text)
                ?: return 200 to envelope(GlobalCodes.BAD_REQUEST, "请求数据解密失败", null, false)
        }
        val body = try {
            parseBody(text, contentType, decode = !encrypted)
        } catch (e: Exception) {
            return 200 to envelope(GlobalCodes.BAD_REQUEST, "请求数据格式错误", null, false)
        }
        val user = sessionUser(headers["token"])
        if (match.needsSession && user == null) {
            return 200 to envelope(GlobalCodes.TOKEN_INVALID, "登录已失效，请重新登录", null, false)
        }
        val request = ApiRequest(method, host, path, match.pathParams, parseForm(rawQuery ?: "", true), headers, body, user)
        if (host.startsWith("restapi.")) return 200 to (match.handler.handle(request) as JsonObject)
        val answer = try {
            envelope(GlobalCodes.OK, "success", match.handler.handle(request), encrypted)
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", null, false)
        }
        if (path.trimStart('/').let { it.startsWith("jlsignup/") || it.startsWith("v2/") }) answer.apply {
            addProperty("state", if (get("code").asInt == GlobalCodes.OK) 1 else 0)
            addProperty("errno", get("code").asString); add("errmsg", get("message")); add("values", get("data"))
        }
        return 200 to answer
    }

    /** Whether the request's body came sealed by the app's encrypting interceptor. */
    private fun sealed(method: String, contentType: String?, raw: String) =
        (method == "POST" || method == "PUT") && contentType?.lowercase()?.startsWith("multipart") != true &&
            raw.isNotBlank() && crypto.decrypt(raw.trim()) != null

    private fun envelope(code: Int, message: String, data: JsonElement?, encrypted: Boolean) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        // Only objects and arrays are sealed: the app decrypts data into one of the two.
        val sealed = encrypted && data != null && (data.isJsonObject || data.isJsonArray)
        add("data", if (sealed) JsonPrimitive(crypto.encrypt(data.toString())) else data ?: JsonNull.INSTANCE)
    }

    private fun parseBody(text: String, contentType: String, decode: Boolean): JsonObject = when {
        text.isEmpty() -> JsonObject()
        // a multipart form: each part's name with its file name (empty for a plain field)
        contentType.startsWith("multipart") -> JsonObject().apply {
            Regex("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").findAll(text).forEach { addProperty(it.groupValues[1], it.groupValues[2]) }
        }
        contentType.contains("json") -> JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject().apply { add("list", it) } }
        else -> JsonObject().apply { parseForm(text, decode).forEach { (k, v) -> addProperty(k, v) } }
    }

    /** a=1&b=2; values are URL-decoded unless the client already decoded them (encrypted bodies). */
    private fun parseForm(text: String, decode: Boolean): Map<String, String> =
        text.split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            if (decode) URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8") else k to v
        }
}
