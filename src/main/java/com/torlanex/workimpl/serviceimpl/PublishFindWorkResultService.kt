package com.torlanex.workimpl.serviceimpl

import android.app.Activity
import android.content.Context
import com.jz.common.utils.CommonARouterNavigationUtils
import com.torlanex.workimpl.ui.findworkcard.IPublishFindWorkResultService

/**
 * Where the worker-card pages hand over: the card page closes and the find-work hall shows (the
 * pages post whether it refreshes before they hand over).
 */
class PublishFindWorkResultService : IPublishFindWorkResultService {

    override fun init(context: Context?) {}

    override fun publishSucceed(activity: Activity, isBack: Int) {
        CommonARouterNavigationUtils.openAppMainPageToFindWork()
        activity.finish()
    }
}
