package com.jz.basic.tools

import android.text.TextUtils

/** Pieces of HTML for Html.fromHtml: coloured (and bold, bigger) text, escaped. */
object HtmlTextUtils {
    @JvmStatic
    fun getHtml(color: String, text: String?): String =
        "<font color='$color'>${TextUtils.htmlEncode(text ?: "")}</font>"

    @JvmStatic
    fun getHtml(bold: Boolean, color: String, text: String?): String =
        if (bold) "<b>${getHtml(color, text)}</b>" else getHtml(color, text)

    @JvmStatic
    fun getBoldBigHtml(text: String?): String = "<b><big>${TextUtils.htmlEncode(text ?: "")}</big></b>"
}
