/*
 * Loads the first page of ten recommended workers or jobs for a chat screen. The request runs on
 * an IO thread and the result arrives on the main thread, where a non-empty list opens the
 * matching dialog and calls onRecommendSuccess; an empty list or an error calls onRecommendFail
 * instead. Only the job path is rate-limited, through a per-user record stored in DataStoreProxy
 * as "timestamp,count". isOverTodayCount reads this record before the request, and
 * updateRecommendWorkListFatigueInfo increments it after a list arrives. The caller owns the
 * returned Disposable.
 */
package com.torlanex.workimpl.util.workerlist

import androidx.fragment.app.FragmentActivity

import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.popup.DialogChatRecommendWorkList
import com.torlanex.workimpl.ui.popup.DialogChatRecommendWorkerList
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo

import io.reactivex.disposables.Disposable

object ChatRecommendListUtil {

    /**
     * The worker variant has no daily limit, so every call issues a request.
     */
    fun getChatRecommendWorkerList(
        content: FragmentActivity,
        cityCode: String? = null,
        workType: String? = null,
        pid: Int? = null,
        onRecommendSuccess: (() -> Unit)? = null,
        onRecommendFail: (() -> Unit)? = null,
    ): Disposable {
        return WorkerListRepository
            .getChatRecommendWorkerData(
                cityCode = cityCode,
                tagId = workType,
                cantonId = pid,
                startPage = 1,
                pageSize = 10
            )
            .subscribeIo()
            .observeMain()
            .subscribe({
                val workerList = it.data.list

                if (workerList.isNullOrEmpty()) {
                    // An empty or null list is treated the same as a failed request, so callers
                    // see a single failure path.
                    onRecommendFail?.invoke()
                } else {
                    //弹出推荐工人列表Dialog
                    DialogChatRecommendWorkerList.showDialog(content, workerList)
                    onRecommendSuccess?.invoke()
                }
            }, {
                onRecommendFail?.invoke()
            })
    }

    /**
     * 获取聊天详情推荐工作列表
     */
    fun getChatRecommendWorkList(
        content: FragmentActivity,
        cityCode: String? = null,
        workTypes: String? = null,
        chatUid: Int? = null,
        isFromWorkDetail: Boolean = false,
        onRecommendSuccess: (() -> Unit)? = null,
        onRecommendFail: (() -> Unit)? = null
    ): Disposable? {
        //疲劳拦截处理
        if (isOverTodayCount()) {
            // When today's limit is reached, no request is made and null is returned, so the
            // caller has nothing to dispose.
            onRecommendFail?.invoke()
            return null
        }

        return WorkListRepository
            .getChatRecommendWorkData(
                cityCode = cityCode,
                workCategory = workTypes,
                cantonId = chatUid,
                startPage = 1,
                pageSize = 10
            )
            .subscribeIo()
            .observeMain()
            .subscribe({

                val workList = it.data.list

                // The fatigue count is increased only for a non-empty list, so empty results and
                // errors don't use up today's allowance.
                if (workList.isNullOrEmpty()) {
                    onRecommendFail?.invoke()
                } else {
                    //更新该列表的疲劳信息
                    updateRecommendWorkListFatigueInfo()

                    //弹出推荐工作列表Dialog
                    DialogChatRecommendWorkList.showDialog(content, workList, isFromWorkDetail)
                    onRecommendSuccess?.invoke()
                }
            }, {
                // A request error does not change the fatigue record.
                onRecommendFail?.invoke()
            })
    }

    //推荐工作列表疲劳值缓存key
    private val mRecommendWorkListKey: String
        get() = "recommendWorkList_${UserManager.getUserId()}"

    //更新推荐工作列表疲劳数据
    private fun updateRecommendWorkListFatigueInfo() {
        val recommendWorkListFatigueInfo = getRecommendWorkListFatigueInfo()

        var currentCount = 0

        // The stored count carries over only when the record has two fields and its timestamp is
        // today; otherwise counting restarts at 0. For example, "yesterday,2" becomes "now,1", and
        // "today,1" becomes "now,2", which then blocks further dialogs today.
        if (recommendWorkListFatigueInfo.isNotEmpty() && recommendWorkListFatigueInfo.size == 2) {
            if (DateUtils.isToady(recommendWorkListFatigueInfo[0].toLongOrNull() ?: 0)) {
                currentCount = recommendWorkListFatigueInfo[1].toIntOrNull() ?: 0
            }
        }

        currentCount += 1

        // The timestamp is rewritten on every update, so it marks the most recent dialog rather
        // than the first one of the day.
        val newRecommendWorkListFatigueInfoString = "${System.currentTimeMillis()},$currentCount"

        DataStoreProxy.instance().putValue(mRecommendWorkListKey, newRecommendWorkListFatigueInfoString)
    }

    //获取推荐工作列表疲劳信息
    private fun getRecommendWorkListFatigueInfo(): List<String> {
        // A missing or malformed record produces a list whose size isn't 2, which both readers
        // treat as no record.
        val recommendWorkListFatigueInfo = DataStoreProxy.instance()
            .getValue(mRecommendWorkListKey, "")
            .split(",")

        return recommendWorkListFatigueInfo
    }

    //今天推荐工作列表次数是否已经满了
    private fun isOverTodayCount(): Boolean {
        val recommendWorkListFatigueInfo = getRecommendWorkListFatigueInfo()

        var currentCount = 0
        var currentAddedTime = 0L

        if (recommendWorkListFatigueInfo.isNotEmpty() && recommendWorkListFatigueInfo.size == 2) {
            currentAddedTime = recommendWorkListFatigueInfo[0].toLongOrNull() ?: 0

            currentCount = recommendWorkListFatigueInfo[1].toIntOrNull() ?: 0
        }

        //今天已显示2次及以上则不再显示
        val result = DateUtils.isToady(currentAddedTime) && currentCount >= 2

        // The result is true only when the last dialog was today and at least two have been shown,
        // so the job dialog appears at most twice per day for each user.
        return result
    }

}
