/*
 * Extracts the guide text from a response through WorkPublishRecruitUtil and passes it to the
 * callback.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.scaffold.keel.bean.RespRoot

internal class GuideTextSuccessHandler(
    private val callBack: (guideText: String?) -> Unit
) : (RespRoot<EnterpriseRecruitGuideTextBean>) -> Unit {

    override fun invoke(response: RespRoot<EnterpriseRecruitGuideTextBean>) {

        // A failed response or one without data gives null, the same result as
        // GuideTextErrorHandler.
        if (response.success() && response.data != null) {
            callBack(WorkPublishRecruitUtil.getRecruitGuideText(response.data!!))
        } else {
            callBack(null)
        }
    }
}
