// Stand-in backend (stubs/server): what the H5 pages' native functions reach besides the other
// parts' calls, nothing seeded:
//   POST jlupload/upload                      pictures uploaded (multipart, a file part each): one
//                                             address per file, in order (kept in `uploads`)
//   POST service/util/file/upload             files uploaded by the app (multipart, parts "files", a scene): kept in
//                                             `uploads` too; with save_place (the head picture's form) answers
//                                             files (path, url) in order, else the one file's address
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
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
        server.routes.add("POST", "service/util/file/upload") { request ->
            val names = Regex("files\\d*").let { files -> request.body.entrySet().filter { (k, v) -> files.matches(k) && v.asString.isNotEmpty() } }
            if (names.isEmpty()) throw ApiError(GlobalCodes.BAD_REQUEST, "请选择文件")
            val addresses = names.map { (_, name) ->
                "http://img.${StandInServer.HOST}/upload/${UUID.randomUUID()}/${name.asString}".also { synchronized(uploads) { uploads.add(it) } }
            }
            if (request.body.has("save_place")) JsonObject().apply {
                add("files", JsonArray().apply { addresses.forEach { a -> add(JsonObject().apply { addProperty("path", a); addProperty("url", a) }) } })
            } else JsonPrimitive(addresses.first())
        }
    }
}
