package com.jz.common.contact.bean

import java.io.Serializable

/** What the caller knows of a contact attempt: who and what, where from, and how to report it. */
class ContactConfigParamsBean : Serializable {
    /** The job's id (recruitment). */
    var pid: Long = 0L

    /** The other user's id (resume, or the job's boss). */
    var uid: Long = 0L

    /** Several jobs at once (batch contact); null or empty for a single one. */
    var pids: ArrayList<Long>? = null

    /** The page the contact starts from, as the backend numbers scenes. */
    var scene: Int? = null

    /** Work types of the resume (sent for resumes only). */
    var workTypeIds: List<Any?>? = null

    /** The chat group, 0 for none. */
    var groupId: Long = 0L

    /** Where the contact comes from, as the backend numbers sources. */
    var source: Int? = null

    /** Whether a chat opened by the contact gets the job or resume card as first message. */
    var autoCreateChat: Boolean = true

    /** Whether the user has contacted this job before. */
    var contacted: Boolean? = null

    /** Whether the user has called this job before. */
    var called: Boolean = false

    /** The resume's contact state, as the backend gave it. */
    var resumeContactStatus: Int? = null

    /** The title of the recharge dialog shown when beans are short. */
    var rechargeDialogTitle: String? = null

    /** The job a resume contact starts from, and its work type. */
    var sourceJobPid: Long? = null
    var sourceJobWorkType: String? = null

    /** The job whose greeting a chat with a worker starts with. */
    var autoGreetingPid: Long? = null

    /** The interceptor to start at: 0 from the start, 20 for the after-contact evaluation. */
    var currentInterceptorId: Int = 0

    var markParams: MarkParams = MarkParams()

    var evaluationParams: EvaluationParams? = null

    /** What events of this contact report. */
    class MarkParams() : Serializable {
        var page: String? = null
        var trigger: String? = null
        var infoTagList: List<String>? = null
        var isTop: Boolean? = null
        var features: Any? = null

        constructor(page: String?) : this() {
            this.page = page
        }

        constructor(infoTagList: List<String>?, isTop: Boolean?, features: Any?) : this() {
            this.infoTagList = infoTagList
            this.isTop = isTop
            this.features = features
        }
    }

    /** The after-contact evaluation of a job. */
    class EvaluationParams : Serializable {
        var pid: Long = 0L
        /** Whether the dialog must show (a list refresh waits for it). */
        var requireShowDialog: Boolean = false
        var cityCodes: String? = null
        var workTypes: String? = null
        /** Whether an H5 page asked for the evaluation. */
        var isFromH5: Boolean = false
        /** Whether the job was already evaluated. */
        var evaluated: Boolean? = null
        var evaluationConfigBean: EvaluationConfigBean? = null
    }
}
