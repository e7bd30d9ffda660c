package com.torlanex.workimpl.bean.workdetail

import com.jz.common.mamanger.UserManager
import java.io.Serializable

/**
 * A recruitment's detail: the recruitment (project), who published it, the viewer's own relation
 * to it (my_info), its group-message state (mass_bomb) and the viewer's remaining free calls.
 */
class WorkDetailRepo : Serializable {
    val project: WorkDetailProject? = null
    var publish_user: PublishUser? = null
    var my_info: MyInfo? = null
    var features: Features? = null
    var mass_bomb: MassBomb? = null
    var numInfo: com.jz.common.bean.NumInfoBean? = null
    var economicalEquity: com.jz.common.bean.EconomicalBean? = null
    var jobDetailsChatSwitch: Boolean = false
    var bindOfficial: Boolean = false
    val isBindOfficial: Boolean get() = bindOfficial

    /** Set here: the question the viewer asked about the recruitment, handed to the chat with the detail. */
    var clickInquireText: String? = null

    fun setClickInquire(text: String?) {
        clickInquireText = text
    }

    class PublishUser : Serializable {
        var uid: String? = null
        var username: String? = null
        /** The name the detail shows (falls back to "先生"). */
        var show_name: String? = null
        /** The publisher's position in the company. */
        var job: String? = null
        var head_pic: String? = null
        var is_verified: Int = 0
        /** 1 online, 2 active today, 3 neither. */
        var liveness: Int? = null
        var company_user_status: Int = 0
        var company_info: CompanyInfo? = null
        var evaluate_tag: String? = null
        /** The publisher's risk tips (the detail's list under the publisher). */
        var risk_tags: List<String>? = null
    }

    class MyInfo : Serializable {
        var uid: String? = null
        var call_phone_num: CallPhoneNum? = null
        var is_keep: Int = 0
        var is_evaluate: Int = 0
    }

    /** The viewer's contact with the recruitment: is_contact 1 once contacted. */
    class CallPhoneNum : Serializable {
        var is_contact: Int = 0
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

    /** The recruitment as the publish page takes it to edit (its `snapshots` argument). */
    fun toSnapshot(): com.torlanex.workimpl.bean.bean.PostJobSnapshot {
        val p = project
        return com.torlanex.workimpl.bean.bean.PostJobSnapshot(
            p?.pid, postType = p?.pub_type?.toIntOrNull(), online = p?.is_online, status = p?.status,
            workTimeType = p?.employment_type, workTypeIds = p?.work_types?.map { it.id },
            areaCode = p?.city?.county_no ?: p?.city?.city_no, cityCode = p?.city?.city_no, provinceCode = p?.city?.province_no,
            addressName = p?.address, title = p?.pro_title, detail = p?.pro_description,
            username = p?.linkman_name, telephone = p?.telphone,
        )
    }
}

/** Whether the viewer published this recruitment. */
fun WorkDetailRepo.isSelf(): Boolean {
    val uid = publish_user?.uid?.takeIf { it.isNotEmpty() && it != "0" } ?: return false
    return uid == UserManager.getUserId().toString()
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
