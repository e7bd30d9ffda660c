package com.torlanex.userimpl.bean.vo

import com.torlanex.userimpl.bean.dto.UserCompanyDto
import com.torlanex.userimpl.bean.dto.UserExpectAddrDto

/** The signed-in user's profile as the mine page reads it. */
interface UserInfoExtraVo {
    /** 1 worker, 2 foreman. */
    fun userRole(): Int
    fun showName(): CharSequence?
    fun userPhone(): String?
    fun avatarLink(): String?
    /** True while the user still has the default avatar. */
    fun isDefaultAvatarLink(): Boolean
    /** Certification bits: bit 0 set when the real name is verified. */
    fun certification(): Int?
    fun verified(): Boolean
    /** The membership (VIP) of a foreman's company. */
    fun isVip_2(): Boolean
    /** How complete the resume is, in percent. */
    fun resumePerfectness(): Int?
    /** Jobs of the user that were refused in review. */
    fun rejectJobCount(): Int
    fun job(): String?
    fun company(): UserCompanyDto?
    /** The company's verification: 0 none, 1 in review, 2 refused, 3 certified, 4 expiring, 5 expired. */
    fun readCompanyVerifyState(): Int?
    fun isDisplayCompleteTheProfileAmin(): Boolean
    /** The job-seeking stickiness switch: 0 off, 1 on (4: may be switched on). */
    fun workStickStatus(): Int
    /** Resume fields under review (1 avatar, 2 photos, 3 work, 4 education, 5 projects, 6 intro, 7 attachment, 8 name). */
    val resumeCheckingFieldsData: List<Int>?
    /** Resume fields refused in review, numbered as above. */
    val resumeCheckingFailFieldsData: List<Int>?
    /** The attachment resume's review: 0 none, 1 refused, 2 in review. */
    val priorityWorkerAttachmentsCheckStatus: Int
    val expectAddress: List<UserExpectAddrDto>?
    val isPublishedBusinessCard: Boolean
    /** When the next job may start (ms), 0 when not set. */
    val approachTime: Long
}
