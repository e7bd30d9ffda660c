/*
 * Unwraps a guide-text response and hands the callback either text built by WorkPublishRecruitUtil
 * or null.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.scaffold.keel.bean.RespRoot

internal class GuideTextSuccessHandler(private val callBack: (String?) -> Unit) :
    (RespRoot<EnterpriseRecruitGuideTextBean>) -> Unit {
    override fun invoke(root: RespRoot<EnterpriseRecruitGuideTextBean>) {
        // An unsuccessful response and a missing payload both yield null, matching what the
        // failure handler reports on errors.
        if (!root.success() || root.data == null) {
            callBack(null)
        } else {
            val recruitGuideText = WorkPublishRecruitUtil.getRecruitGuideText(root.data)
            callBack(recruitGuideText)
        }
    }
}
