// Stand-in backend (stubs/server), part findside: the work type tree the find pages fetch
// (com.torlanex.workimpl.net.MApiOfWorkRepo, kept on the phone by WorkTypeRepository). It answers
// only what a test puts in:
//   GET service/util/work-type/tree  the nodes of [workTypeTree] (id, pid, level 1 trade / 2 work type /
//                                    3 specialty, name, sort; a test may add precinct_type and company_exclusive,
//                                    the companies [{id, name}] a node is reserved to), in their order
//   GET service/util/work-type/hot   the nodes of the tree named in [hotWorkTypeIds], in that order
// A kept card's or recruitment's work types are named from this tree, else the speech table ([workTypeName]).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object FindsideEndpoints {

    /** The backend's work type tree, one node a row; tests put them in. */
    val workTypeTree = mutableListOf<JsonObject>()

    /** The ids of the hot work types, in their order; tests put them in. */
    val hotWorkTypeIds = mutableListOf<Long>()

    /** A node of the tree: [level] 1 a trade, 2 a work type, 3 a specialty, under [pid] (0 for a trade). */
    fun node(id: Long, level: Int, pid: Long, name: String) = JsonObject().apply {
        addProperty("id", id); addProperty("level", level); addProperty("pid", pid); addProperty("name", name); addProperty("sort", id)
    }

    /** A work type's name: its node in the tree, else the speech recognizer's table (CommonEndpoints.workTypes), else 工种 and its id. */
    fun workTypeName(id: Long): String = synchronized(workTypeTree) { workTypeTree.firstOrNull { it.get("id").asLong == id }?.get("name")?.asString }
        ?: synchronized(CommonEndpoints.workTypes) { CommonEndpoints.workTypes[id] } ?: "工种$id"

    private fun listOf(nodes: List<JsonObject>) = JsonObject().apply { add("list", JsonArray().apply { nodes.forEach { add(it.deepCopy()) } }) }

    fun install(server: StandInServer) {
        server.routes.add("GET", "service/util/work-type/tree") { _ ->
            listOf(synchronized(workTypeTree) { workTypeTree.toList() })
        }
        server.routes.add("GET", "service/util/work-type/hot") { _ ->
            val tree = synchronized(workTypeTree) { workTypeTree.toList() }
            listOf(synchronized(hotWorkTypeIds) { hotWorkTypeIds.toList() }.mapNotNull { id -> tree.firstOrNull { it.get("id").asLong == id } })
        }
    }
}
