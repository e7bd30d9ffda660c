package com.jz.common.bean

import java.io.Serializable

/** The recruitment whose detail the backend asks the user to complete (pid 0 or null: none), with the prompt's title (workrepo: written for the find-worker dialog queue). */
class RecruitmentDetailImproveGuideBean : Serializable {
    var pid: Long? = null
    var title: String? = null
}
