package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** The summary the backend gives of a recruitment about to be published (its work types, a reminder). */
class PublishRecruitRemindInfo : Serializable {
    var title: String? = null
    var content: String? = null
}
