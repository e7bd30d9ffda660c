package com.jz.basic.tools

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object StringUtils {

    /** The items' texts joined with [separator]; null items or texts are left out. */
    @JvmStatic
    @JvmOverloads
    fun <T> joinToString(list: Iterable<T>?, separator: String, transform: ((T) -> String?)? = null): String {
        if (list == null) return ""
        return list.mapNotNull { if (it == null) null else transform?.invoke(it) ?: if (transform == null) it.toString() else null }
            .joinToString(separator)
    }

    /** The number in [s], or 0 when it is empty or not a whole number. */
    @JvmStatic
    fun stringToInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun stringToLong(s: String?): Long = s?.trim()?.toLongOrNull() ?: 0L

    /** [text] with every [target] in it coloured [color]. */
    @JvmStatic
    fun setSpanColorStr(context: Context?, text: String?, target: String?, color: Int): SpannableString {
        val s = SpannableString(text ?: "")
        if (target.isNullOrEmpty()) return s
        var from = s.indexOf(target)
        while (from >= 0) {
            s.setSpan(ForegroundColorSpan(color), from, from + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = s.indexOf(target, from + target.length)
        }
        return s
    }

    /** At most [length] characters of [s], ending with "..." when cut. */
    @JvmStatic
    fun getSpecifyLengthString(s: String?, length: Int): String {
        if (s == null) return ""
        return if (s.length > length) s.substring(0, length) + "..." else s
    }

    @JvmStatic
    fun setTextViewEllipsizeEnd(s: String?, length: Int): String = getSpecifyLengthString(s, length)
}
