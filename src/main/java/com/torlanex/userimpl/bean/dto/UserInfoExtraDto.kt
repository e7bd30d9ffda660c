/*
 * Maps the parsed profile onto the reading interfaces UserInfoExtraVo and IUserInfoExtra. Some
 * constructor fields implement interface properties directly, and the rest are read through
 * accessors that fall back when a value is missing. Nested classes carry the profile, the company
 * and the chat settings. Every constructor parameter has a default.
 */
package com.torlanex.userimpl.bean.dto

import com.jz.common.compat.bean.IUserInfo
import com.jz.common.compat.bean.IUserVerifyInfo
import com.google.gson.annotations.SerializedName
import com.jz.common.compat.bean.IUserInfoExtra
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo

/**
 * The signed-in user's profile and counters (service/user/self/info), also kept as JSON in the
 * local cache.
 */
data class UserInfoExtraDto(
    @SerializedName("user_profile")
    val userProfile: UserProfileDto? = null,
    @SerializedName("role")
    val role: Int? = null,
    @SerializedName("role_type_group")
    val roleTypeGroup: String? = null,
    @SerializedName("favorite_count")
    val favoriteCount: Int? = null,
    @SerializedName("contacted_count")
    val contactedCount: Int? = null,
    @SerializedName("bean_count")
    val beanCount: Int? = null,
    @SerializedName("feedback_num")
    val feedbackNum: Int? = null,
    @SerializedName("reject_job_count")
    val rejectJobCountValue: Int? = null,
    @SerializedName("resume_perfectness")
    val resumePerfectnessValue: Int? = null,
    @SerializedName("resume_checking_fields")
    val resumeCheckingFields: List<Int>? = null,
    @SerializedName("resume_checking_fail_fields")
    val resumeCheckingFailFields: List<Int>? = null,
    @SerializedName("priority_worker_attachments_check_status")
    override val priorityWorkerAttachmentsCheckStatus: Int = 0,
    @SerializedName("expect_addr")
    val expectAddr: List<UserExpectAddrDto>? = null,
    @SerializedName("is_published_business_card")
    override val isPublishedBusinessCard: Boolean = false,
    @SerializedName("approach_time")
    override val approachTime: Long = 0L,
    @SerializedName("sub_work_status")
    val subWorkStatus: Int? = null,
    @SerializedName("work_stick_status")
    val workStickStatusValue: Int? = null,
    @SerializedName("verified_info")
    val verifiedInfo: UserVerifiedDto? = null,
    @SerializedName("company")
    val companyInfo: UserCompanyDto? = null,
    @SerializedName("job")
    val jobName: String? = null,
    @SerializedName("vip")
    val vip: Int? = null,
    @SerializedName("is_display_complete_the_profile_amin")
    val displayCompleteTheProfileAmin: Boolean? = null,
    @SerializedName("is_show_invite_user")
    override val isShowInviteUser: Int? = null,
    @SerializedName("chat_config")
    val chatConfig: ChatConfigDto? = null,
) : UserInfoExtraVo, IUserInfoExtra {

    // These three hand the raw review and address lists to the interface under its names, passing
    // null through unchanged.
    override val resumeCheckingFieldsData: List<Int>? get() = resumeCheckingFields
    override val resumeCheckingFailFieldsData: List<Int>? get() = resumeCheckingFailFields
    override val expectAddress: List<UserExpectAddrDto>? get() = expectAddr

    // A missing role counts as 1.
    override fun userRole(): Int = role ?: 1
    // These three are null whenever user_profile is absent or lacks the field.
    override fun showName(): CharSequence? = userProfile?.showName
    override fun userPhone(): String? = userProfile?.userTelephone
    override fun avatarLink(): String? = userProfile?.headPic
    // True when the flag is 1 or the address is null or empty. A blank head_pic with flag 0 still
    // reads as default, and a missing profile also gives true.
    override fun isDefaultAvatarLink(): Boolean = userProfile?.isDefaultHeadPic == 1 || userProfile?.headPic.isNullOrEmpty()
    // Null when verified_info is absent.
    override fun certification(): Int? = verifiedInfo?.certification
    // Null reads as 0, so only a positive value gives true: 1 is true, and 0 or null is false.
    override fun verified(): Boolean = (verifiedInfo?.verified ?: 0) > 0
    // Both VIP checks read the same field, and only exactly 1 is true, so 0, 2 or null give false.
    override fun isVip_2(): Boolean = vip == 1
    override fun isVip(): Boolean = vip == 1
    override fun resumePerfectness(): Int? = resumePerfectnessValue
    // A missing count reads as 0, as does a missing stick status below.
    override fun rejectJobCount(): Int = rejectJobCountValue ?: 0
    override fun job(): String? = jobName
    override fun company(): UserCompanyDto? = companyInfo
    // Null when company is absent, not only when its status is missing.
    override fun readCompanyVerifyState(): Int? = companyInfo?.verifyStatus
    // Null reads as false.
    override fun isDisplayCompleteTheProfileAmin(): Boolean = displayCompleteTheProfileAmin == true
    override fun workStickStatus(): Int = workStickStatusValue ?: 0

    /** The job-seeking status code from the profile (see UserWorkStatusVo). */
    fun workStatusCode(): Int? = userProfile?.workStatus

    // Null when the profile or its text is missing, like workStatusCode.
    fun workStatusText(): String? = userProfile?.workStatusText

    // Unlike the outer class, its fields are vars. resumePerfectnessValue here implements
    // IUserInfo's property and is parsed from the nested profile, apart from the outer field of
    // the same name.
    data class UserProfileDto(
        @SerializedName("uid")
        var uid: Long? = null,
        @SerializedName("show_name")
        var showName: String? = null,
        /** 1 man, 2 woman. */
        @SerializedName("gender")
        var gender: Int? = null,
        @SerializedName("telephone")
        var userTelephone: String? = null,
        @SerializedName("head_pic")
        var headPic: String? = null,
        @SerializedName("is_default_head_pic")
        var isDefaultHeadPic: Int? = null,
        @SerializedName("integral")
        var integral: Int? = null,
        /** Points that may be picked up. */
        @SerializedName("pick_integral")
        var pickIntegral: Int? = null,
        @SerializedName("work_status")
        var workStatus: Int? = null,
        @SerializedName("work_status_text")
        var workStatusText: String? = null,
        /** When the user can be reached: 1 any time, 2 within [easyContactPeriod]. */
        @SerializedName("easy_contact")
        var easyContact: Int? = null,
        @SerializedName("easy_contact_period")
        var easyContactPeriod: String? = null,
        @SerializedName("resume_perfectness")
        override val resumePerfectnessValue: Int? = null,
        /** 1 when the user's business card is published. */
        @SerializedName("has_business_card")
        var hasBusinessCard: Int? = null,
        @SerializedName("company")
        var company: ProfileCompanyDto? = null,
    ) : IUserInfo

    /** The company the user belongs to; [status] its certification state. */
    data class ProfileCompanyDto(
        @SerializedName("status")
        val status: Int? = null,
    )

    // Keeps only the greeting switch of chat_config; Gson drops any other keys in that object.
    data class ChatConfigDto(
        /** The greeting switch: 0 on, 1 off. */
        @SerializedName("chat_hi_word_switch")
        val chatHiWordSwitch: Int? = null,
    )
}

/** The user's verification state. */
data class UserVerifiedDto(
    /** 1 verified. */
    @SerializedName("verified")
    override val verified: Int? = null,
    @SerializedName("certification")
    val certification: Int? = null,
) : IUserVerifyInfo
