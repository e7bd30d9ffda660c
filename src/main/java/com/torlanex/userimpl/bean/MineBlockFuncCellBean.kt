/*
 * Adapts one mine-page function cell, whether parsed by Gson or built on the client, to the
 * MineBlockFuncCellVo reading the block uses. Each accessor turns nullable fields into the value
 * shown, with fallbacks. The unread text is the only state written after creation.
 */
package com.torlanex.userimpl.bean

import android.net.Uri
import androidx.annotation.DrawableRes
import com.google.gson.annotations.SerializedName
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo

/**
 * One cell of a mine-page function block, as the backend sends it (service/user/self/my-services)
 * or as the client adds it (setting, customer service: [iconRes] and [funcType] set, 2 a page of
 * the app, 3 handled by the page itself). A link of the form
 * "https://funcclick?open_type=native|web|mini&open_path=…" tells its own link type.
 */
data class MineBlockFuncCellBean(
    @SerializedName("id")
    val funcId: Long? = null,
    @SerializedName("name")
    val funcName: String? = null,
    @SerializedName("link")
    val funcLink: String? = null,
    @DrawableRes
    val iconRes: Int = 0,
    val funcType: Int = 1,
    @SerializedName("sub_name")
    val funcSubName: String? = null,
    @SerializedName("identify")
    val funcIdentify: String? = null,
    @SerializedName("link_type")
    val funcLinkType: Int? = null,
    @SerializedName("app_id")
    val funcAppId: String? = null,
    @SerializedName("icon")
    val icon: String? = null,
    @SerializedName("icon_top_left")
    val iconTopLeftUrl: String? = null,
    @SerializedName("icon_top_right")
    val iconTopRightUrl: String? = null,
    @SerializedName("unread_type")
    val funcUnreadType: Int? = null,
    @SerializedName("unread_type_num")
    val funcUnreadTypeNum: Int? = null,
) : MineBlockFuncCellVo {

    /**
     * Transient, so Gson neither fills nor writes it, and data-class equals and copy ignore it
     * because it sits outside the constructor.
     */
    @Transient
    private var unreadText: CharSequence? = null

    override fun iconTopLeft(): Any? = iconTopLeftUrl

    override fun iconTopRight(): Any? = iconTopRightUrl

    /**
     * A drawable resource wins over the backend's icon address; a parsed cell keeps iconRes 0 and
     * so yields its icon string.
     */
    override fun iconCenter(): Any? = if (iconRes != 0) iconRes else icon

    override fun name(): CharSequence = funcName ?: ""

    override fun subName(): CharSequence? = funcSubName

    /**
     * Falls back from identify to the id as text, then to "": identify null and id 12 gives "12".
     */
    override fun identify(): String = funcIdentify ?: funcId?.toString() ?: ""

    override fun id(): Long? = funcId

    /**
     * A link that is not a funcclick link, fails to parse, or has no open_type or an unknown one
     * gives null. That falls to link_type, then to native: open_type=web wins over any link_type,
     * and a plain link with link_type null gives OPEN_TYPE_NATIVE.
     */
    override fun linkType(): Int {
        val openType = funcLink?.takeIf { it.startsWith("https://funcclick") }
            ?.let { runCatching { Uri.parse(it).getQueryParameter("open_type") }.getOrNull() }
        return when (openType) {
            "native" -> MineBlockFuncCellVo.OPEN_TYPE_NATIVE
            "web" -> MineBlockFuncCellVo.OPEN_WEB_VIEW
            "mini" -> MineBlockFuncCellVo.OPEN_MINI_PROGRAM
            else -> funcLinkType ?: MineBlockFuncCellVo.OPEN_TYPE_NATIVE
        }
    }

    override fun link(): String? = funcLink

    override fun appId(): String? = funcAppId

    override fun readUnreadText(): CharSequence? = unreadText

    override fun writeUnreadText(text: CharSequence?) {
        unreadText = text
    }

    override fun unreadType(): Int? = funcUnreadType

    override fun unreadTypeNum(): Int? = funcUnreadTypeNum
}
