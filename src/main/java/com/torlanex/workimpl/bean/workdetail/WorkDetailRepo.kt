package com.torlanex.workimpl.bean.workdetail

import com.jz.common.mamanger.UserManager
import java.io.Serializable

/**
 * A recruitment's detail: the recruitment (project), who published it, the viewer's own relation
 * to it (my_info), its group-message state (mass_bomb) and the viewer's remaining free calls.
 */
class WorkDetailRepo : Serializable {
    val project: WorkDetailProject? = null
    /** The labels chosen per level-2 work type (the publishing pages copy them). */
    var work_type_properties: List<com.torlanex.workimpl.bean.workdetail.WorkTypeProperty>? = null
    var publish_user: PublishUser? = null
    var my_info: MyInfo? = null
    var features: Features? = null
    var mass_bomb: MassBomb? = null
    var numInfo: com.jz.common.bean.NumInfoBean? = null
    var economicalEquity: EconomicalEquity? = null
    var jobDetailsChatSwitch: Boolean = false
    var bindOfficial: Boolean = false
    val isBindOfficial: Boolean get() = bindOfficial

    /** Set here when the viewer has asked about the recruitment (not sent). */
    @Transient
    var hasClickedInquire: Boolean = false

    fun setClickInquire(clicked: Boolean) {
        hasClickedInquire = clicked
    }

    class PublishUser : Serializable {
        var uid: Long = 0
        var username: String? = null
        var head_pic: String? = null
        var is_verified: Int = 0
        var liveness: String? = null
        var company_user_status: Int = 0
        var company_info: CompanyInfo? = null
        var evaluate_tag: List<String>? = null
    }

    class MyInfo : Serializable {
        var uid: Long = 0
        var call_phone_num: Int = 0
        var is_keep: Int = 0
        var is_evaluate: Int = 0
    }

    class Features : Serializable {
        var is_top: Int = 0
        var is_urgent: Int = 0
    }

    class MassBomb : Serializable {
        var status: Int = 0
        var bomb_num: Int = 0
        var has_bomb_num: Int = 0
        var bomb_num_unread: Int = 0
    }

    class EconomicalEquity : Serializable {
        var surplusCallTimesToday: Int = 0
        var surplusCallTimesAdded: Int = 0
        var expireTime: Long = 0
        var list: List<String>? = null
    }

    /** The recruitment as the publish page takes it to edit (its `snapshots` argument). */
    fun toSnapshot(): com.torlanex.workimpl.bean.bean.PostJobSnapshot {
        val p = project
        return com.torlanex.workimpl.bean.bean.PostJobSnapshot(
            p?.pid, postType = p?.pub_type, online = p?.is_online, status = p?.status,
            workTimeType = p?.employment_type, workTypeIds = p?.work_types?.map { it.id },
            areaCode = p?.city?.county_no ?: p?.city?.city_no, cityCode = p?.city?.city_no, provinceCode = p?.city?.province_no,
            addressName = p?.address, title = p?.pro_title, detail = p?.pro_description,
            username = p?.linkman_name, telephone = p?.telphone,
        )
    }
}

/** Whether the viewer published this recruitment. */
fun WorkDetailRepo.isSelf(): Boolean {
    val uid = publish_user?.uid ?: return false
    return uid != 0L && uid.toString() == UserManager.getUserId().toString()
}

/** Whether the recruitment still takes people: live (status 1 or 3), not expired and not full. */
fun isHiring(project: WorkDetailProject?): Boolean =
    project != null && project.status in setOf(1, 3) && project.is_expired != 1 && project.is_full_tag == 1

/** As [WorkDetailRepo.isSelf], called with the detail. */
@JvmName("isSelfOf")
fun isSelf(repo: WorkDetailRepo?): Boolean = repo?.isSelf() == true

/** As [isHiring] for a detail's recruitment. */
fun isHiring(repo: WorkDetailRepo?): Boolean = isHiring(repo?.project)

/** As [remainderDeadlineDay] for a detail's recruitment. */
fun remainderDeadlineDay(repo: WorkDetailRepo?): Long = remainderDeadlineDay(repo?.project)

/** Whole days left until the recruitment's deadline. */
fun remainderDeadlineDay(project: WorkDetailProject?): Long = secondsToDay(project?.deadline ?: 0)

/** Whole days (rounded up, never below 0) from now until the unix time [deadlineSeconds]. */
fun secondsToDay(deadlineSeconds: Long): Long {
    val left = deadlineSeconds - System.currentTimeMillis() / 1000
    return if (left <= 0) 0 else (left + 86_399) / 86_400
}

@JvmName("secondsToDayOf")
fun Long.secondsToDay(): Long = secondsToDay(this)
