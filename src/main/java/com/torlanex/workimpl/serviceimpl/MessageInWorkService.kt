/*
 * Serves the message module by passing worker actions and job-detail requests to the worker and
 * work-list repositories, and by keeping the most recent InteractiveFragment so dot counts can be
 * pushed into it. Call getInteractiveFragment before setInteractiveChildDotNum, or the dot counts
 * are dropped.
 */
package com.torlanex.workimpl.serviceimpl

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.gson.JsonElement
import com.torlanex.messagei.i.IMessageInWorkService
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.torlanex.workimpl.ui.interactive.InteractiveFragment
import com.jz.common.keel.model.dto.ListPack
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable

class MessageInWorkService : IMessageInWorkService {
    /**
     * Set by getInteractiveFragment and read by setInteractiveChildDotNum.
     */
    private var mInteractiveFragment: InteractiveFragment? = null
    /**
     * 收藏打工者
     */
    override fun collectWorker(uid: String, collected: Int): Observable<RespRoot<JsonElement>> {
        return WorkerRepository()
            .workerFavorite(uid, collected)
    }
    /*
     * 不感兴趣-消息类型
     */
    override fun uninterestOfMessage(
        uid: String,
        collected: Long,
        isCancel: Int
    ): Observable<RespRoot<Any>> {
        // The Long is narrowed with toInt and sent as a one-element list.
        return WorkerRepository()
            .submitWorkerUnReasonOfMessage(uid, listOf(collected.toInt()), isCancel)
    }

    override fun getInteractiveFragment(): Fragment {
        // Each call creates a new fragment and replaces the stored one, so later dot counts reach
        // only the fragment returned last.
        mInteractiveFragment = InteractiveFragment()
        return mInteractiveFragment!!
    }

    override fun getJobsDetail(pids: List<Long>): Observable<RespRoot<Any>> {
        return WorkListRepository.getJobsDetail(pids)
            .map { it: RespRoot<ListPack<WorkListEntity>> ->

                return@map if (it.success()) {
                    // Unwraps the ListPack, so the success payload is the bare list, which may be
                    // null; a failure carries an empty list instead.
                    RespRoot.createSuccessResp<Any>(it.data?.list)
                } else RespRoot.createFailureResp<Any>(emptyList<WorkListEntity>())
            }
    }

    override fun setInteractiveChildDotNum(viewedMeDotNum: Int, contactRecordDotNum: Int) {
        // Does nothing if no fragment has been created yet.
        mInteractiveFragment?.setChildDotNum(viewedMeDotNum, contactRecordDotNum)
    }

    override fun init(context: Context?) {
    }

}
