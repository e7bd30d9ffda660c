package com.torlanex.workimpl.bean.workerlist

/**
 * How many worker cards the recruiter viewed (viewNum; of other work types: diffKindViewNum) and
 * contacted (contactNum) today, and how many recruitments it has (jobNum): they decide the
 * find-worker guide dialogs.
 */
data class LookAndContactWorkerBean(
    var viewNum: Int? = null,
    var contactNum: Int? = null,
    var jobNum: Int? = null,
    var diffKindViewNum: Int? = null,
)
