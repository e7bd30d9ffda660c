package com.jz.common.meerkat.event

import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap

/** The parameters every click event carries: user, page, button name, block and seat. */
fun getPublicClickMap(name: String?, block: String?, seat: Int): MeerkatMap =
    getPublicClickMap(MarkCompatUtil.getMarKatPage(), name, block, seat)

fun getPublicClickMap(page: String?, name: String?, block: String?, seat: Int): MeerkatMap = MeerkatMap()
    .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
    .append("page", page ?: "")
    .append("button_name", name ?: "")
    .append("block", block ?: "")
    .append("seat", seat)

/** The parameters every show/info event carries: user, page, title and block. */
@JvmOverloads
fun getPublicInfoMap(title: String?, block: String? = "main"): MeerkatMap =
    getPublicInfoMap(title, MarkCompatUtil.getMarKatPage(), block)

fun getPublicInfoMap(title: String?, block: String?, seat: Int): MeerkatMap =
    getPublicInfoMap(title, MarkCompatUtil.getMarKatPage(), block, seat)

fun getPublicInfoMap(title: String?, page: String?, block: String?): MeerkatMap = MeerkatMap()
    .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
    .append("page", page ?: "")
    .append("title", title ?: "")
    .append("block", block ?: "")

fun getPublicInfoMap(title: String?, page: String?, block: String?, seat: Int): MeerkatMap =
    getPublicInfoMap(title, page, block).append("seat", seat)

/** The same click parameters, named by the button's text. */
@JvmName("getPublicClickMapOfName")
fun String?.getPublicClickMap(block: String?, seat: Int): MeerkatMap = getPublicClickMap(this, block, seat)
