// Stand-in backend (stubs/server): the types an endpoint is written with. An endpoint is an
// ApiHandler registered on StandInServer.routes under a method and a path; it gets the decoded
// request and answers the payload that goes under "data" (or throws ApiError for a non-zero code).
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** One decoded request: query and body parameters (a form body becomes string fields). */
class ApiRequest(
    val method: String,
    val host: String,
    val path: String,
    /** Values of the {name} parts of the route's path. */
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: JsonObject,
    /** The session's user (phone) when the request carries a known token. */
    val sessionUser: String?
) {
    /** A parameter from the body, else the query. */
    fun param(name: String): String? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: query[name]

    fun intParam(name: String, default: Int): Int = param(name)?.toIntOrNull() ?: default
}

/** Answered as {"code": code, "message": message, "data": null}. */
class ApiError(val code: Int, message: String) : Exception(message)

fun interface ApiHandler {
    fun handle(request: ApiRequest): JsonElement?
}

/** The backend's global codes, as every endpoint may answer them. */
object GlobalCodes {
    const val OK = 0
    /** The body could not be decrypted or read. */
    const val BAD_REQUEST = 400
    /** The endpoint needs a session and the request's token is missing or unknown. */
    const val TOKEN_INVALID = 401
    const val NOT_FOUND = 404
    /** The system is paused for an update (the answer's data carries system_pause). */
    const val SYSTEM_PAUSE = 503
}
