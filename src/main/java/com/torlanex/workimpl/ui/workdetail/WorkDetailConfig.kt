package com.torlanex.workimpl.ui.workdetail

import java.io.Serializable

/**
 * What one detail page (a [WorkDetailFragment]) is opened with: the recruitment, the city, place and
 * work types the opener was on, the page type and subject it reports, whether the contact is free
 * by an AI call ([aiCallFree]), the free code for the contact and whether to ask for an evaluation.
 */
data class WorkDetailConfig(
    var mPid: Long = 0L,
    var mProCityCode: String? = null,
    var mProAddress: String? = null,
    var mProWorkType: String? = null,
    var pageType: Int = 0,
    var aiCallFree: Boolean? = null,
    var mFreeCodeForContact: String? = null,
    var isShowEvaluateDialog: Boolean = false,
    var subjectId: String = "",
) : Serializable
