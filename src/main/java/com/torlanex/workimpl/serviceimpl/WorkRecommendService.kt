package com.torlanex.workimpl.serviceimpl

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.jz.scaffold.extension.ignore
import com.jz.worki.i.IWorkRecommendService
import com.torlanex.workimpl.util.workerlist.ChatRecommendListUtil

/**
 * Recommending from a chat (ChatRecommendListUtil): recruitments fit for the worker's card, or
 * workers fit for the recruitment, listed in a sheet; [recommendJob]'s and [recommendWorker]'s
 * finish callback runs when the list shows, the cancel one when there is none.
 */
class WorkRecommendService : IWorkRecommendService {

    override fun init(context: Context?) {}

    override fun recommendJob(activity: Activity, cityCode: String?, workTypeIds: String?, sourceUid: Long?,
                              finishCallback: () -> Unit, cancelCallback: () -> Unit) {
        val page = activity as? FragmentActivity ?: return cancelCallback()
        ChatRecommendListUtil.getChatRecommendWorkList(page, cityCode, workTypeIds, sourceUid?.toInt(),
            onRecommendSuccess = finishCallback, onRecommendFail = cancelCallback).ignore()
    }

    override fun recommendWorker(activity: Activity, cityCode: String?, workTypeIds: String?, sourceUid: Long?,
                                 finishCallback: () -> Unit, cancelCallback: () -> Unit) {
        val page = activity as? FragmentActivity ?: return cancelCallback()
        ChatRecommendListUtil.getChatRecommendWorkerList(page, cityCode, workTypeIds, sourceUid?.toInt(),
            onRecommendSuccess = finishCallback, onRecommendFail = cancelCallback).ignore()
    }
}
