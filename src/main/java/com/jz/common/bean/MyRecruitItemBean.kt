package com.jz.common.bean

import com.google.gson.annotations.SerializedName

/**
 * One of the user's own recruitments (我的招工, `project_list` of service/jobs/v2/self-list and the
 * group-send list): its state (审核 approval_status, status, 已招满 is_full, 已下线 is_expired),
 * the paid extras in force (置顶 stick_info, 群发 mass_bomb, 企业 pub_type/deadline) and its counts.
 * showCity, workTypeIds and isSected are the lists' own marks, not sent. Parcelled as its JSON
 * (the find-worker tab hands one to each tab page).
 */
class MyRecruitItemBean : android.os.Parcelable {
    /** Read as an Int by the find-worker tab and the lists (mShowPid, mPid, the hidden-item bus). */
    var pid: Int = 0
    var pro_title: String? = null
    var city_code: String? = null
    var location: String? = null
    /** 0 审核中 … 1/3 正在招, 2/4 未通过/已关闭, 7 待发布 (null: see status). */
    var approval_status: Int? = null
    var status: Int = 0
    /** 0 普通招工; 1, 2 (VIP), 3, 6 企业/厂家招工. */
    var pub_type: Int = 0
    var enterprise_id: Int = 0
    /** The enterprise equity's end (seconds). */
    var deadline: Long = 0
    var create_time: Long? = null
    /** 1: ask the publisher whether the recruitment is full. */
    var confirm_notify: Int = 0
    var operate_stick_status: Int = 0
    @SerializedName("reason_content")
    var reasonContent: String? = null
    @SerializedName("extends_gift")
    var extendsGift: Boolean? = null
    @SerializedName("employment_type")
    var employmentType: Int? = null
    var salary: Salary? = null
    var stick_info: StickInfo? = null
    var mass_bomb: MassBomb? = null
    var num_info: NumInfo? = null
    var tags: List<Tag>? = null
    var lv3_work_type_tags: List<WorkTypeTag>? = null
    /** The level-1 work types (ids) of the recruitment. */
    var lv1_work_type_tags: List<Long>? = null

    @SerializedName("is_full")
    private var isFullValue: Int = 0
    @SerializedName("is_expired")
    private var isExpiredValue: Int = 0

    /** 已招满 */
    @get:JvmName("isFullProperty")
    val is_full: Boolean get() = isFullValue == 1
    fun is_full(): Boolean = is_full

    /** 已下线 (expired) */
    @get:JvmName("isExpiredProperty")
    val is_expired: Boolean get() = isExpiredValue == 1
    fun is_expired(): Boolean = is_expired

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeString(com.google.gson.Gson().toJson(this))
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<MyRecruitItemBean> {
            override fun createFromParcel(source: android.os.Parcel): MyRecruitItemBean =
                com.google.gson.Gson().fromJson(source.readString(), MyRecruitItemBean::class.java) ?: MyRecruitItemBean()
            override fun newArray(size: Int): Array<MyRecruitItemBean?> = arrayOfNulls(size)
        }
    }

    @Transient
    var showCity: Boolean = false
    @Transient
    var workTypeIds: IntArray? = null
    @Transient
    var isSected: Boolean = false

    class Salary {
        var unit: String? = null
        var note: String? = null
    }

    /** stick_status 1 置顶中, 2 待置顶; each scope a city and its end (seconds). */
    class StickInfo {
        var stick_status: Int = 0
        var stick_scope: List<StickScope>? = null
    }

    class StickScope {
        var city: String = ""
        var expire_time_unix: Long = 0
    }

    /** 群发: status 1, 2 running, 3 done. */
    class MassBomb {
        var status: Int = 0
        var bomb_num: Int = 0
        var has_bomb_num: Int = 0
        var bomb_num_unread: Int = 0
    }

    class NumInfo {
        var expose: Num? = null
        var view: Num? = null
        var call: Num? = null
    }

    class Num {
        var num: Int = 0
        var has_new: Int = 0
    }

    class Tag {
        var type: Int? = null
    }

    class WorkTypeTag {
        var code: String = ""
        var pid: Int = 0
        var level: Int? = null
        var name: String? = null
    }
}
