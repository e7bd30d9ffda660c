package com.jz.worki.i

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Recommending recruitments to a worker, or workers to a recruiter, from a chat. */
interface IWorkRecommendService : IProvider {
    fun recommendJob(activity: Activity, cityCode: String?, workTypeIds: String?, sourceUid: Long?,
                     finishCallback: () -> Unit, cancelCallback: () -> Unit)

    fun recommendWorker(activity: Activity, cityCode: String?, workTypeIds: String?, sourceUid: Long?,
                        finishCallback: () -> Unit, cancelCallback: () -> Unit)
}
