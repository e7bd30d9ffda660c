package com.jz.common.compat.bean

/** The signed-in user's profile, as the user part exposes it to the others. */
interface IUserInfo {
    /** How complete the resume is, in percent. */
    val resumePerfectnessValue: Int?
}

/** The signed-in user's extra state (membership, invite entry…). */
interface IUserInfoExtra {
    /** 1 when the invite-a-friend entry is shown. */
    val isShowInviteUser: Int?

    fun isVip(): Boolean
}

/** The signed-in user's real-name verification. */
interface IUserVerifyInfo {
    /** 1 verified, other values not (yet). */
    val verified: Int?
}
