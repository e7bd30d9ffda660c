package com.jz.worki.iservice

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.worki.i.IWorkType

/** Work types and prompts the work module hands to the old app's code (implemented by compat.service.WorkTypeCompatServiceImpl). */
interface IWorkTypeCompatService : IProvider {
    /** Keeps the followed job work types the backend sent in the old app's work type table. */
    fun insertFollowingJobWorkTypeFromRemoteToOldDatabase(context: Context, iWorkTypes: Collection<IWorkType>?)

    /** The prompt to verify one's real name; [onCancel] runs when it is declined. */
    fun showRealNameVerifyDialog(activity: Activity, isSubscribe: Boolean, onCancel: (() -> Unit)?)
}
