package com.torlanex.workimpl.repo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider

/**
 * Look-ups in the work type tree the app keeps (table work_type_v2): level 1 trades, level 2 work
 * types (pid: their trade), level 3 specialties (pid: their work type). The tree is read once and
 * kept for all instances until [refreshCache] (after a sync). Blocking: call off the main thread.
 */
class WorkTypeService(private val context: Context) {

    private fun all(): List<WorkTypeV2Po> = cache ?: synchronized(WorkTypeService::class.java) {
        cache ?: (ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)?.getWorkTypeV2Dao(context)?.queryAll()
            ?: emptyList()).also { cache = it }
    }

    private fun byId(id: Long?): WorkTypeV2Po? = id?.let { all().firstOrNull { po -> po.id == it } }

    /** Every node of the tree (trades, work types, specialties), by level and sort. */
    fun queryAll(): List<WorkTypeV2Po> = all()

    /** The whole tree for the pickers: every node, and the (parent id, child id) edges. */
    fun queryAllWorkType(): Pair<Set<WorkTypeBean>, Set<Pair<Long, Long>>> {
        val all = all()
        val tagsType = object : TypeToken<List<WorkTypeTagDto?>>() {}.type
        val beans = all.mapTo(LinkedHashSet()) { po ->
            WorkTypeBean(
                id = po.id, pid = po.pid, level = po.level, name = po.name, pinyin = po.pinyin, precinctType = po.precinctType,
                companyExclusive = po.companyExclusive.orEmpty(),
                tags = po.tags?.takeIf { it.trim().startsWith("[") }?.let { runCatching { Gson().fromJson<List<WorkTypeTagDto?>>(it, tagsType) }.getOrNull() },
            ).apply { employmentType = po.employmentType }
        }
        val edges = all.filter { (it.pid ?: 0L) != 0L }.mapTo(LinkedHashSet()) { it.pid!! to it.id }
        return beans to edges
    }

    /** Reads the tree again on the next look-up. */
    fun refreshCache() {
        cache = null
    }

    /** The known work types among [ids], in the order asked for. */
    fun queryWorkTypeByIds(ids: List<Long>?): List<WorkTypeV2Po>? = ids?.mapNotNull { byId(it) }

    fun queryWorkType(ids: List<Long>): List<WorkTypeV2Po> = queryWorkTypeByIds(ids).orEmpty()

    /** Work type [id] with its parent and children, or null when the tree has no such node. */
    fun aboutWorkType(id: Long): WorkTypeAbout? {
        val self = byId(id) ?: return null
        return WorkTypeAbout(self, byId(self.pid), all().filter { it.pid == self.id })
    }

    /** For each of [ids], the chain from it up to its trade (itself first); unknown ids give none. */
    fun queryWorkTypeOwnerChained(ids: List<Long>): List<List<WorkTypeV2Po>> = ids.mapNotNull { id ->
        byId(id)?.let { start -> generateSequence(start) { byId(it.pid) }.take(3).toList() }
    }

    /** The level-2 work types owning the level-3 specialties [ids] (a level-2 id stands for itself), each once. */
    fun queryOwnLevel2(ids: List<Long>): List<WorkTypeV2Po> = ids.mapNotNull { id ->
        byId(id)?.let { if (it.level == 3) byId(it.pid) else it.takeIf { po -> po.level == 2 } }
    }.distinctBy { it.id }

    /** Whether work type [id] has labels to filter by. */
    fun queryHasLabel(id: Long?): Boolean = byId(id)?.tags?.trim()?.let { it.isNotEmpty() && it != "[]" && it != "null" } == true

    /** The subtree of node [code] (a work type id), or null when the tree has no such node; the default is the whole tree. */
    fun findTreeNoteByCode(code: String = "0"): WorkTypeTreeNode? {
        val id = code.toLong()
        if (id == 0L) return findTreeV2(keepRoot = true)
        return byId(id)?.let { nodeOf(it, all()) }
    }

    /** The whole tree under one root without a work type: keepRoot keeps the trades (level 1) under it, else their work types hang from it. */
    fun findTreeV2(keepRoot: Boolean = true): WorkTypeTreeNode {
        val all = all()
        val trades = all.filter { (it.pid ?: 0L) == 0L }.map { nodeOf(it, all) }
        return WorkTypeTreeNode(null, if (keepRoot) trades else trades.flatMap { it.children })
    }

    private fun nodeOf(po: WorkTypeV2Po, all: List<WorkTypeV2Po>): WorkTypeTreeNode =
        WorkTypeTreeNode(po, all.filter { it.pid == po.id && it.id != po.id }.map { nodeOf(it, all) })

    companion object {
        @Volatile
        private var cache: List<WorkTypeV2Po>? = null
    }

    /** Up to [count] part-time work types (level 2 whose employment type takes part-time; none set takes both), drawn at random. */
    fun randomPartTimeWork(count: Int): List<WorkTypeV2Po> =
        all().filter { it.level == 2 && ((it.employmentType ?: 0x03) and 0x02) != 0 }.shuffled().take(count)

    fun aboutWorkType(id: Int): WorkTypeAbout? = aboutWorkType(id.toLong())

    /** Whether any of the work types [ids] belongs to a company zone (its precinct type set and not 0). */
    fun queryWorkTypeIsEnterprise(ids: List<Long>): Boolean = ids.any { id -> byId(id)?.precinctType.let { it != null && it != 0 } }
}

/** A node of the work type tree ([po] null for the root) with its children. */
class WorkTypeTreeNode(val po: WorkTypeV2Po?, val children: List<WorkTypeTreeNode>) {

    private fun nodes(): List<WorkTypeV2Po> = listOfNotNull(po) + children.flatMap { it.nodes() }

    /**
     * The work types (level 2) under this node; with a [selected] list, only those it names (a
     * picked specialty names its work type), in the tree's order.
     */
    fun getProfessions(selected: List<WorkTypeDto?>? = null): ArrayList<WorkTypeV2Po> {
        val nodes = nodes()
        val level2 = nodes.filter { it.level == 2 }
        val picked = selected.orEmpty().mapNotNull { it?.id }.toSet()
        if (picked.isEmpty()) return ArrayList(level2)
        val owners = nodes.filter { it.id in picked }.mapNotNullTo(HashSet()) { if (it.level == 3) it.pid else it.id }
        return level2.filterTo(ArrayList()) { it.id in owners }
    }
}
