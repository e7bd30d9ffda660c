// Stand-in backend (stubs/server): what the H5 pages' native functions and the pages links open
// reach besides the other parts' calls, nothing seeded:
//   POST jlupload/upload                      pictures uploaded (multipart, a file part each): one
//                                             address per file, in order (kept in `uploads`)
//   POST service/auth/qrcode/scan             the signed-in user scanned another device's sign-in
//                                             code (its qrcode_key, one a test puts in `qrcodes`)
//   POST service/auth/qrcode/confirm/login    the user confirms that device's sign-in
//                                             (`qrcodes`: the key's state, "scanned" or the phone
//                                             that confirmed); an unknown or used key: 二维码已失效
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID

object H5Endpoints {
    /** The addresses of the pictures uploaded, in order. */
    val uploads = mutableListOf<String>()

    /** Each sign-in code's state by its key: "new", "scanned", or the phone that confirmed it. */
    val qrcodes = mutableMapOf<String, String>()

    private const val EXPIRED = 10010

    fun install(server: StandInServer) {
        server.routes.add("POST", "jlupload/upload") { request ->
            val files = request.body.entrySet().filter { (_, v) -> v.isJsonPrimitive && v.asString.isNotEmpty() }
            JsonArray().apply {
                files.forEach { (_, name) ->
                    val address = "http://img.${StandInServer.HOST}/upload/${UUID.randomUUID()}/${name.asString}"
                    synchronized(uploads) { uploads.add(address) }
                    add(address)
                }
            }
        }

        server.routes.add("POST", "service/auth/qrcode/scan", needsSession = true) { request ->
            val key = request.param("qrcode_key") ?: ""
            synchronized(qrcodes) {
                if (qrcodes[key] != "new") throw ApiError(EXPIRED, "二维码已失效")
                qrcodes[key] = "scanned"
            }
            JsonNull.INSTANCE
        }

        server.routes.add("POST", "service/auth/qrcode/confirm/login", needsSession = true) { request ->
            val key = request.param("qrcode_key") ?: ""
            synchronized(qrcodes) {
                if (qrcodes[key] != "scanned") throw ApiError(EXPIRED, "二维码已失效")
                qrcodes[key] = request.sessionUser ?: ""
            }
            JsonNull.INSTANCE
        }
    }
}
