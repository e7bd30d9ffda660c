// Stand-in backend (stubs/server): what the contact chain of a worker's card and the web pages' native
// functions reach besides the other parts' calls, nothing seeded:
//   GET service/activity/enterprise/equity  needs a session: the company's VIP rights of the user: none
//                                             (the stand-in's users hold no VIP; vip_expire_at 0, never bought)
//   the file host (templates the web pages download): plain files as a test puts them in `files`,
//   served as they are at fileUrl(name) on a loopback port of its own (404 for others)
package server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

object WebServEndpoints {
    /** The file host's files, by name. */
    val files = ConcurrentHashMap<String, ByteArray>()

    @Volatile
    private var fileHost: HttpServer? = null

    /** Where the file host serves [name]. */
    fun fileUrl(name: String): String =
        "http://localhost:${fileHost!!.address.port}/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/activity/enterprise/equity", needsSession = true) { _ ->
            JsonObject().apply {
                addProperty("vip_level", 0); addProperty("vip_expire_at", 0); addProperty("is_vip", false)
                addProperty("surplus_contact_num", 0)
            }
        }
        fileHost = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/files/") { exchange ->
                val bytes = files[URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/files/"), "UTF-8")]
                if (bytes == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.use { it.write(bytes) }
                }
                exchange.close()
            }
            start()
        }
    }
}
