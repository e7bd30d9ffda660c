/*
 * Declares the read-only view of one MineBlockFunc cell: icons are typed Any? so each
 * implementation picks the object it supplies, alongside text, identifiers, link data and unread
 * state. writeUnreadText is the only member that takes an argument. Shared code values live in the
 * companion.
 */
package com.torlanex.userimpl.bean.vo

interface MineBlockFuncCellVo {

    /** 顶部左上角icon*/
    fun iconTopLeft(): Any?

    /** 顶部右上角icon*/
    fun iconTopRight(): Any?

    /** 中间主icon*/
    fun iconCenter(): Any?

    fun name(): CharSequence

    fun subName(): CharSequence?

    fun identify(): String

    fun id(): Long?

    fun linkType(): Int

    fun link(): String?

    //设置直达小程序需要的appId
    fun appId(): String?

    fun readUnreadText(): CharSequence?

    fun writeUnreadText(text: CharSequence?)

    /** UnreadType 未读显示类型（1无、2红点、3红色数字）*/
    fun unreadType(): Int?

    /** 未读数量，unread_type等于2时，无需设置*/
    fun unreadTypeNum(): Int?

    companion object {
        // OPEN_ and UNREAD_TYPE_ values both span 1 to 3, so a bare Int means something only
        // beside the member it came from.
        const val OPEN_TYPE_NATIVE = 1
        const val OPEN_WEB_VIEW = 2
        const val OPEN_MINI_PROGRAM = 3

        const val UNREAD_TYPE_NONE = 1
        const val UNREAD_TYPE_DOT = 2
        const val UNREAD_TYPE_NUMBER = 3

        const val ID_FAST_RECRUITMENT = 1L
        const val ID__WORKER_CERTIFICATE = 2L
        const val ID_GET_KAIGONG_BEAN = 3L
        const val ID_WORKERS_MOMENTS = 4L
        const val ID_SPEC_DATA = 5L
        const val ID_REAL_NAME_CERTIFICATE = 6L
        const val ID_COMPANY_CERTIFICATE = 7L
        const val ID_WORKER_SEARCH = 8L
        const val ID_SUPER_MEMBER = 9L
        const val ID_READ_NOVEL_MEMBER = 20L

        const val ID_ABOUT_US = -1L
        const val ID_FEEDBACK = -2L
        const val ID_SETTING = -3L
    }

}
