package com.torlanex.workimpl.serviceimpl

import android.content.Context
import com.jz.common.ActivityStackManager
import com.jz.common.AppGlobal
import com.jz.common.compat.service.IWorkerForceAuthCheckService
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil

/**
 * The forced real-name check of the recruiter's project kind (WorkerForceAuthCheckUtil): real-name
 * authentication is required when the check does not pass; the caller shows its own prompt.
 */
class WorkerForceAuthCheckService : IWorkerForceAuthCheckService {

    override fun init(context: Context?) {}

    override fun checkForceAuthCanDoNext(result: (Boolean) -> Unit) {
        val context = ActivityStackManager.getTopActivity() ?: AppGlobal.getInstance().application
        WorkerForceAuthCheckUtil.checkForceAuth(context, showPrompt = false) { passed -> result(!passed) }
    }
}
