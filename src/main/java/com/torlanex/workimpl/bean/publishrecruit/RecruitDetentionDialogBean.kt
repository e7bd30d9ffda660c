package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** One reason offered when the user leaves the publish page (DialogPublishRecruitDetention); isCheck: chosen. */
class RecruitDetentionDialogBean(val id: Int, val reason: String?) : Serializable {
    var isCheck: Boolean = false
}
