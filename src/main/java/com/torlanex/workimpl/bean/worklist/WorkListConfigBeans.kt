package com.torlanex.workimpl.bean.worklist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The count of recruitments new since the list was shown, with the session data to ask again. */
class FindWorkNewRecruitTipsBean : Serializable {
    var count: Int = 0
    var sess_data: String? = null
    /** The plan the count was made under (reported with the notice). */
    var plan: Int? = null
}

/** Where a entry of the list head jumps: an app page (androidUrl), a mini program (androidAppId/androidPath) or a web page (h5Url), or work types of the list. */
class JumpConfigBean(
    val androidAppId: String? = null,
    val androidPath: String? = null,
    val androidUrl: String? = null,
    val h5Url: String? = null,
    val workType: List<Long>? = null,
    val workTypeTab: Long? = null,
    val jobBelongSector: List<String>? = null,
) : Serializable

/** One entry of the list head's icon row (金刚位): name, icon, who sees it (0 everyone, 1 worker, 2 recruiter) and its jump. */
class KingKongConfigBean(
    var id: Long? = null,
    var name: String? = null,
    var icon: String? = null,
    var showIdentity: Int? = null,
    var jumpConfig: JumpConfigBean? = null,
) : Serializable

/** The icon rows of the find-work list and of the part-time list. */
class KingKongConfigResult : Serializable {
    var jobKong: List<KingKongConfigBean>? = null
    var partTimeJobKong: List<KingKongConfigBean>? = null
}

/**
 * One reason offered when the user marks a recruitment or worker as not interesting: the backend's
 * reasons carry id and text (reason); rows made from a card's work types carry workTypeForm (1 a
 * recruitment's, 2 a worker's), the work type's id and name.
 */
class UninterestedReasonBean(
    var id: Int? = null,
    var reason: String? = null,
    var workTypeId: Int = 0,
    var workTypeForm: Int = 0,
    var workTypeName: String? = null,
) : Serializable
