// Stand-in backend (stubs/server): what the H5 pages' native functions reach besides the other
// parts' calls, nothing seeded:
//   POST jlupload/upload                      pictures uploaded (multipart, a file part each): one
//                                             address per file, in order (kept in `uploads`)
package server

import com.google.gson.JsonArray
import java.util.UUID

object H5Endpoints {
    /** The addresses of the pictures uploaded, in order. */
    val uploads = mutableListOf<String>()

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
    }
}
