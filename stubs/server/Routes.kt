// Stand-in backend (stubs/server): the registry of endpoints. Each part adds its own with
// routes.add("POST", "service/x/{id}", needsSession) { request -> ... } (see AuthEndpoints).
package server

class Routes {
    private class Route(val method: String, val parts: List<String>, val needsSession: Boolean, val handler: ApiHandler)

    class Match(val handler: ApiHandler, val pathParams: Map<String, String>, val needsSession: Boolean)

    private val routes = mutableListOf<Route>()

    @Synchronized
    fun add(method: String, path: String, needsSession: Boolean = false, handler: ApiHandler) {
        routes.add(Route(method.uppercase(), split(path), needsSession, handler))
    }

    @Synchronized
    fun find(method: String, path: String): Match? {
        val parts = split(path)
        for (route in routes) {
            if (route.method != method.uppercase() || route.parts.size != parts.size) continue
            val params = mutableMapOf<String, String>()
            val matched = route.parts.indices.all { i ->
                val p = route.parts[i]
                if (p.startsWith("{") && p.endsWith("}")) {
                    params[p.substring(1, p.length - 1)] = parts[i]; true
                } else p == parts[i]
            }
            if (matched) return Match(route.handler, params, route.needsSession)
        }
        return null
    }

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }
}
