package com.torlanex.workimpl.util

import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.bean.WorkTypeWrap

/** Builds the pickers' display tree from the work types and their (parent id, child id) edges. */
object WorkTypeWrapper {

    /**
     * The level-1 work types (those no edge puts under another), each with its children and
     * grandchildren by the edges, in the order of [workTypes]; an edge to an unknown id is skipped.
     */
    @JvmStatic
    fun wrapToDisplay(workTypes: Collection<WorkTypeBean>, edges: Collection<Pair<Long, Long>>): List<WorkTypeWrap> {
        val byId = workTypes.associateBy { it.id }
        val order = workTypes.withIndex().associate { it.value.id to it.index }
        val children = edges.groupBy({ it.first }, { it.second })
            .mapValues { (_, ids) -> ids.distinct().filter { it in byId }.sortedBy { order[it] } }
        val childIds = edges.map { it.second }.toSet()
        fun wrap(bean: WorkTypeBean, depth: Int): WorkTypeWrap = WorkTypeWrap(
            bean,
            if (depth >= 3) emptyList() else children[bean.id].orEmpty().map { wrap(byId.getValue(it), depth + 1) },
        )
        return workTypes.filter { it.id !in childIds }.map { wrap(it, 1) }
    }
}
