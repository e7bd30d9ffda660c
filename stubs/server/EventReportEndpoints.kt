// Stand-in backend (stubs/server): the event-report service's endpoints that the app's analytics
// reach through com.daltato.net.media.BusinessClient: getSdkConfig answers the log service
// settings the server keeps (changed with standin/admin/sls-config), getSdkSts issues temporary
// credentials for that log service, valid for an hour, and keeps them (standin/sls-sts lists them).
// The log host's track calls (logstores/{store}/track, the pointer commit path's page views and leaves):
// POST takes {__topic__, __source__, __logs__: [{json: the event}]}; each event is kept in `events` with its store.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EventReportEndpoints {
    private const val STS_VALID_MS = 3_600_000L

    /** The tracked events that reached the log host, oldest first: the log store, then the event. */
    val events = mutableListOf<Pair<String, JsonObject>>()

    fun install(server: StandInServer) {
        fun track(store: String, json: String?) {
            val event = json?.let { runCatching { com.google.gson.JsonParser.parseString(it).asJsonObject }.getOrNull() }
                ?: throw ApiError(GlobalCodes.BAD_REQUEST, "json")
            synchronized(events) { events += store to event }
        }
        server.routes.add("POST", "logstores/{store}/track") { request ->
            val logs = request.body.get("__logs__")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw ApiError(GlobalCodes.BAD_REQUEST, "__logs__")
            logs.forEach { track(request.pathParams["store"]!!, it.asJsonObject.get("json")?.asString) }
            JsonObject()
        }
        val random = SecureRandom()
        val config = JsonObject().apply {
            addProperty("endpoint", "http://sls.${StandInServer.HOST}")
            addProperty("project", "jlongg-app")
            addProperty("logstore", "app-event")
            addProperty("persistent", 1)
            addProperty("persistentForceFlush", 0)
            addProperty("packetLogBytes", 1024 * 1024)
            addProperty("packetLogCount", 50)
            addProperty("packetTimeout", 3000)
            addProperty("dropDelayLog", 0)
        }
        val issued = mutableListOf<JsonObject>()
        fun text(n: Int) = (1..n).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(62)] }.joinToString("")
        fun iso(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
        fun credentials(): JsonObject {
            val now = System.currentTimeMillis()
            return JsonObject().apply {
                addProperty("accessKeyId", "STS." + text(16))
                addProperty("accessKeySecret", text(30))
                addProperty("accessKeyToken", text(48))
                addProperty("accessKeyTokenExpiration", iso(now + STS_VALID_MS))
                addProperty("serverTime", iso(now))
            }.also { synchronized(issued) { issued.add(it) } }
        }

        server.routes.add("POST", "eventreport/v1/event/getSdkConfig") { _ ->
            val answer = synchronized(config) { config.deepCopy() }
            credentials().entrySet().forEach { (k, v) -> answer.add(k, v) }
            answer
        }

        server.routes.add("POST", "eventreport/v1/event/getSdkSts") { _ -> credentials() }

        server.routes.add("GET", "standin/sls-sts") { request ->
            val page = request.intParam("page", 1).coerceAtLeast(1)
            val size = request.intParam("page_size", 20).coerceIn(1, 100)
            val all = synchronized(issued) { issued.reversed() }
            JsonObject().apply {
                addProperty("total", all.size)
                add("list", JsonArray().apply { all.drop((page - 1) * size).take(size).forEach { add(it.deepCopy()) } })
            }
        }

        server.routes.add("POST", "standin/admin/sls-config") { request ->
            synchronized(config) {
                for ((k, v) in request.body.entrySet()) if (config.has(k)) config.add(k, v)
                config.deepCopy()
            }
        }
    }
}
