package com.torlanex.workimpl.ui.publishrecruit.manager

import androidx.fragment.app.FragmentActivity

/**
 * Publishes one of the user's recruitments again with one tap from a list (a draft, 待发布, or a
 * stopped one): hands the pid on to the publish flow of its kind, a company's
 * ([EnterprisePublishRecruitManager]) or a person's ([ArchitecturePublishRecruitManager]), each
 * made once for the page and following its lifecycle. pushType: the page asking (1 my
 * recruitments), handed on as the page it came from. callback runs once the recruitment was
 * published.
 */
class WaitPublishHelper(
    private val activity: FragmentActivity,
    private val pushType: Int,
    private val callback: () -> Unit,
) {
    private val architecture by lazy { ArchitecturePublishRecruitManager(activity, pushType, callback) }
    private val enterprise by lazy { EnterprisePublishRecruitManager(activity, pushType, callback) }

    fun startPublish(pid: Number, isEnterprise: Boolean) {
        if (isEnterprise) enterprise.startPublish(pid.toLong()) else architecture.startPublish(pid.toLong())
    }
}
