/*
 * Keeps the local table of followed work types in step with follow and unfollow actions. The
 * public insert and delete calls run their Sync versions on the RxJava IO scheduler, and the
 * caller does not wait for them. Each Sync method gets the DAO through ServiceHelper and loads the
 * job-side rows (sources 2 and 4) or the worker-side rows (sources 3 and 5), counting soft-deleted
 * ones too. It then changes the rows that match on both id and source, and it notifies
 * WorkTypeManager last. A remote import turns each item into a source-2 DTO and inserts the items
 * one at a time.
 */
package com.torlanex.workimpl.serviceimpl

import android.content.Context
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypePo
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.database.dao.WorkTypeDao
import com.torlanex.workimpl.manager.WorkTypeManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.i.IWorkType
import com.jz.worki.iservice.IWorkTypeRepositoryService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class WorkTypeRepositoryServiceImpl: IWorkTypeRepositoryService {

    companion object {
        const val TAG = "FollowingWorkType"
    }

    override fun deleteFollowingType(context: Context, workType: IWorkType) {
        // The work runs on an IO thread, so the row may still be present when this call returns.
        Observable.fromCallable {
            deleteFollowingTypeSync(context, workType)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    // Sources 2 and 4 belong to the job list, 3 and 5 to the worker list;
    // entries of source 4 and 5 are removed, entries of source 2 and 3 are only flagged as deleted.
    @Synchronized
    fun deleteFollowingTypeSync(context: Context, workType: IWorkType) {
        // If the provider or the DAO is null, every DAO call below is skipped, but the manager is
        // still notified.
        val dao: WorkTypeDao? = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)?.getWorkTypeDao(context)
        val oldPoList: MutableList<WorkTypePo> = if (workType.sourceGet() == 4 || workType.sourceGet() == 2) {
            dao?.queryAllFollowingJobWorkTypeInvolveDeleted()?.toMutableList() ?: mutableListOf()
        } else if (workType.sourceGet() == 5 || workType.sourceGet() == 3) {
            dao?.queryAllFollowingWorkerWorkTypeInvolveDeleted()?.toMutableList() ?: mutableListOf()
        } else {
            mutableListOf()
        }

        // The match needs both id and source. Deleting id 7 with source 2 therefore flags only the
        // source-2 row with id 7, and leaves a source-4 row with the same id in place.
        oldPoList.filter {
            it.id == workType.idGet() && it.source == workType.sourceGet()
        }.forEach { po ->
            if (po.source == 4 || po.source == 5) {
                dao?.deleteWorkTypeByPo(po)
            } else if (po.source == 2 || po.source == 3) {
                po.deleted = true
                dao?.updateWorkType(po)
            }
        }
        WorkTypeManager.getInstance().onWorkTypeDatabaseUpdated()
    }

    override fun insertFollowingWorkType(context: Context, workType: IWorkType) {
        Observable.fromCallable {
            insertFollowingWorkTypeSync(context, workType)
        }.subscribeOn(Schedulers.io()).subscribe()
    }


    /**
     * Both Sync methods lock the same instance, so an insert and a delete running on IO threads
     * never interleave their read and write steps.
     */
    @Synchronized
    fun insertFollowingWorkTypeSync(context: Context, workType: IWorkType) {
        val dao: WorkTypeDao? = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)?.getWorkTypeDao(context)
        val oldPoList: List<WorkTypePo> = when (workType.sourceGet()) {
            4, 2 -> {
                dao?.queryAllFollowingJobWorkTypeInvolveDeleted() ?: emptyList()
            }
            5, 3 -> {
                dao?.queryAllFollowingWorkerWorkTypeInvolveDeleted() ?: emptyList()
            }
            else -> {
                emptyList()
            }
        }

        // Sources 4 and 5 insert a row only when none exists. Sources 2 and 3 bring back a
        // soft-deleted row by clearing its deleted flag, or insert a new row.
        if (workType.sourceGet() == 4 || workType.sourceGet() == 5) {
            val po = oldPoList.firstOrNull {
                it.source == workType.sourceGet() &&
                        it.id == workType.idGet()
            }
            if (po == null) {
                dao?.insertWorkType(listOf(createPoFromIWorkType(workType)))
            }
        } else if (workType.sourceGet() == 2 || workType.sourceGet() == 3) {
            val po = oldPoList.firstOrNull {
                it.source == workType.sourceGet() &&
                        it.id == workType.idGet()
            }
            if (po != null) {
                po.deleted = false
                dao?.updateWorkType(po)
            } else {
                dao?.insertWorkType(listOf(createPoFromIWorkType(workType)))
            }
        }

        // After the insert, the remote rows on the same side are re-queried to enforce the size
        // cap.
        val list: List<WorkTypePo> = when {
            workType.sourceGet() == 4 || workType.sourceGet() == 2 -> {
                dao?.queryRemoteFollowingJobWorkType() ?: emptyList()
            }
            workType.sourceGet() == 5  || workType.sourceGet() == 3 -> {
                dao?.queryRemoteFollowingWorkerWorkType() ?: emptyList()
            }
            else -> {
                emptyList()
            }
        }

        // Keep at most five remote entries; drop the one with the smallest uid
        if (list.size > 5) {
            // A null uid counts as Long.MAX_VALUE, so it is picked only when every uid is null.
            // With uids 3, 8 and null among six rows, uid 3 is dropped. Only one row is removed
            // per call, and the removal runs later through the async deleteFollowingType.
            list.minByOrNull {
                it.uid ?: Long.MAX_VALUE

            }?.createFromPo()?.let {
                deleteFollowingType(context, it)
            }
        }

        WorkTypeManager.getInstance().onWorkTypeDatabaseUpdated()
    }

    override fun insertFollowingJobWorkTypeFromRemote(
        context: Context,
        workTypes: MutableCollection<out IWorkType>?
    ) {
        Observable.fromCallable {
            // Every remote item is forced to source 2, so it either brings back a soft-deleted
            // job-side row or adds one. The manager is notified once per item.
            workTypes?.filterNotNull()?.map {
                WorkTypeDto(
                    id = it.idGet(),
                    pid = it.pidGet(),
                    ppid = it.ppidGet(),
                    level = it.levelGet(),
                    name = it.nameGet(),
                    source = 2,
                    deleted = it.deletedGet()
                )
            }?.forEach {
                insertFollowingWorkTypeSync(context, it)
            }
            // RxJava 2 fromCallable does not accept a null result, and the safe-call chain gives
            // null when workTypes is null, so Unit is returned explicitly.
            Unit
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    private fun createPoFromIWorkType(workType: IWorkType): WorkTypePo {
        return WorkTypePo().apply {
            id = workType.idGet()
            name = workType.nameGet()
            // Level is always 2 whatever the input level, and pid and deleted are not copied from
            // the input.
            level = 2
            ppid = workType.ppidGet()
            source = workType.sourceGet()
        }
    }

    private fun WorkTypePo.createFromPo(): IWorkType {
        // Turns a stored row back into an IWorkType, so it can be passed to deleteFollowingType.
        return WorkTypeDto.createFromPo(this)
    }

    override fun init(context: Context?) {
    }
}
