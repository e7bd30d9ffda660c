package com.torlanex.workimpl.repo

import android.content.Context
import androidx.annotation.IntDef
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The work type tree as the pickers show it (workrepo: written from its callers): the trades
 * (level 1, source 0) with their work types and specialties, a "hot" group (source 1) of the work
 * types the backend names hot, and the user's followed work types (source 2 for the job list,
 * 3 for the worker list). The tree and the hot ids come from the backend
 * ([flashHotAndNormalWortTypeFromRemote]); reading is blocking, callers choose the scheduler.
 */
class WorkTypeRepository {

    /** Which groups a tree holds, or-ed: [NORMAL], [HOT], following job ([FOLLOWING_JOB]/[FOLLOWING_JOB_2]) or worker ([FOLLOWING_WORKER]/[FOLLOWING_WORKER_2]). */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [NORMAL, HOT, FOLLOWING_JOB, FOLLOWING_JOB_2, FOLLOWING_WORKER, FOLLOWING_WORKER_2])
    annotation class SourceDef

    private fun service(context: Context) = WorkTypeService(context.applicationContext)

    private fun WorkTypeV2Po.toDto() = WorkTypeDto(id = id, pid = pid, level = level, name = name, source = 0)

    /** Node [po] with its descendants from [all]. */
    private fun subtree(po: WorkTypeV2Po, all: List<WorkTypeV2Po>): WorkTypeDto = po.toDto().apply {
        children = all.filter { it.pid == po.id && (it.level ?: 0) > (po.level ?: 0) }.map { subtree(it, all) }.toMutableList()
    }

    private fun hotIds(): List<Long> =
        DataStoreProxy.instance().getValue(KEY_HOT_IDS, "").split(",").mapNotNull { it.trim().toLongOrNull() }

    /** The hot work types (with their specialties), in the backend's order. */
    private fun hot(all: List<WorkTypeV2Po>): MutableList<WorkTypeDto> =
        hotIds().mapNotNull { id -> all.firstOrNull { it.id == id } }.map { subtree(it, all) }.toMutableList()

    /** The followed work types of the job list (worker = false) or the worker list, as kept here. */
    private fun following(context: Context, worker: Boolean): MutableList<WorkTypeDto> {
        val dao = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)?.getWorkTypeDao(context) ?: return mutableListOf()
        val pos = if (worker) dao.queryRemoteFollowingWorkerWorkType() else dao.queryRemoteFollowingJobWorkType()
        return pos.map { WorkTypeDto.createFromPo(it) }.distinctBy { it.id }.toMutableList()
    }

    /**
     * The groups [source] asks for: followed work types first, then hot, then the trades. With
     * [mergeFollowingWorkType] the followed ones lead the hot group instead of a group of their
     * own; an empty followed or hot group is left out unless kept by [keepEmptyFollowingWorkType]
     * / [keepEmptyHotWorkType].
     */
    fun getWorkTypeTree(
        context: Context,
        @SourceDef source: Int,
        mergeFollowingWorkType: Boolean,
        keepEmptyFollowingWorkType: Boolean,
        keepEmptyHotWorkType: Boolean,
    ): Observable<List<WorkTypeDto>> = Observable.fromCallable {
        val all = service(context).queryAll()
        val result = mutableListOf<WorkTypeDto>()
        val followWorker = source and (FOLLOWING_WORKER or FOLLOWING_WORKER_2) != 0
        val followJob = source and (FOLLOWING_JOB or FOLLOWING_JOB_2) != 0
        val followed = if (followJob || followWorker) following(context, followWorker) else mutableListOf()
        val hot = if (source and HOT != 0) hot(all) else mutableListOf()
        if (mergeFollowingWorkType) {
            hot.addAll(0, followed.filter { f -> hot.none { it.id == f.id } })
        } else if ((followJob || followWorker) && (followed.isNotEmpty() || keepEmptyFollowingWorkType)) {
            result.add(WorkTypeDto(id = GROUP_FOLLOWING, pid = 0, level = 1, name = "我的关注", source = if (followWorker) 3 else 2, children = followed))
        }
        if (source and HOT != 0 && (hot.isNotEmpty() || keepEmptyHotWorkType)) {
            result.add(WorkTypeDto(id = GROUP_HOT, pid = 0, level = 1, name = "热门工种", source = 1, children = hot))
        }
        if (source and NORMAL != 0) {
            all.filter { it.level == 1 }.forEach { result.add(subtree(it, all)) }
        }
        result
    }

    /** The hot work types (level 2, with their specialties). */
    fun getHotWorkTypes(context: Context, @Suppress("UNUSED_PARAMETER") source: Int): Observable<MutableList<WorkTypeDto>> =
        Observable.fromCallable { hot(service(context).queryAll()) }

    /** Work types and specialties whose name holds [keyword] (none for a blank one). */
    fun searchWorkTypes(context: Context, @Suppress("UNUSED_PARAMETER") source: Int, keyword: String): Observable<MutableList<WorkTypeDto>> =
        Observable.fromCallable {
            if (keyword.isBlank()) mutableListOf()
            else service(context).queryAll().filter { (it.level ?: 0) >= 2 && it.name?.contains(keyword.trim()) == true }.map { it.toDto() }.toMutableList()
        }

    /** Work type [id] of the tree, or null. */
    fun about(context: Context, @Suppress("UNUSED_PARAMETER") source: Int, id: Long): WorkTypeDto? =
        service(context).queryWorkTypeByIds(listOf(id))?.firstOrNull()?.toDto()

    /** [list] without the work types reserved to enterprise zones (a precinct type other than 0 in the tree). */
    fun excludeCompanyExclusive(context: Context, list: List<WorkTypeDto>): List<WorkTypeDto> {
        val exclusive = service(context).queryAll().filter { (it.precinctType ?: 0) != 0 }.map { it.id }.toSet()
        return list.filter { it.id !in exclusive }
    }

    /** Fetches the tree and the hot work types from the backend and keeps them (in the background; a failure keeps the old ones). */
    fun flashHotAndNormalWortTypeFromRemote(context: Context) {
        val app = context.applicationContext
        val api = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)
        api.getWorkTypeTree().subscribeOn(Schedulers.io()).subscribe({ root ->
            val list = root.data?.list
            if (root.success() && !list.isNullOrEmpty()) {
                ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)?.getWorkTypeV2Dao(app)?.flushWorkTypes(list)
                service(app).refreshCache()
            }
        }, {})
        api.getHotWorkTypes().subscribeOn(Schedulers.io()).subscribe({ root ->
            if (root.success()) {
                DataStoreProxy.instance().putValue(KEY_HOT_IDS, root.data?.list.orEmpty().mapNotNull { it.id }.joinToString(","))
            }
        }, {})
    }

    companion object {
        const val NORMAL = 0x01
        const val HOT = 0x02
        const val FOLLOWING_JOB = 0x04
        const val FOLLOWING_JOB_2 = 0x08
        const val FOLLOWING_WORKER = 0x10
        const val FOLLOWING_WORKER_2 = 0x20
        const val GROUP_HOT = -1L
        const val GROUP_FOLLOWING = -2L
        private const val KEY_HOT_IDS = "work_hot_work_type_ids"
    }
}
