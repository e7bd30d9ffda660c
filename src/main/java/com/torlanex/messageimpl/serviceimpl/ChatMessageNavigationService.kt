package com.torlanex.messageimpl.serviceimpl

import android.app.Activity
import android.content.Context
import com.jz.common.compat.service.IChatMessageNavigationService
import com.jz.common.utils.CommonH5NavigationUtil

/**
 * The chat settings' 举报: the complaint page, as the work detail opens it, about what the chat is
 * about: a worker (roleType 1) reports the recruitment [pid] (type 0), a recruiter reports the worker
 * [uid] (type 1); [contacted] 1 when the two have been in contact.
 */
class ChatMessageNavigationService : IChatMessageNavigationService {

    override fun init(context: Context?) {}

    override fun navigationToReportPage(uid: String, roleType: Int, pid: String, contacted: Int, activity: Activity) {
        if (roleType == RECRUITER) CommonH5NavigationUtil.jumpToComplaintPage(uid, TYPE_WORKER, contacted, null, null)
        else CommonH5NavigationUtil.jumpToComplaintPage(pid, TYPE_RECRUITMENT, contacted, null, null)
    }

    private companion object {
        const val RECRUITER = 2
        const val TYPE_RECRUITMENT = 0
        const val TYPE_WORKER = 1
    }
}
