package com.torlanex.jlongg.main.fragment.chat

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.torlanex.jlongg.R

/** The mass-message (群发) entry's text. */
object GroupBombMessageUtil {
    /** [text] with its first target, the first part in 【】, in the accent colour. */
    fun getTintFirstTarget(context: Context, text: String?): CharSequence {
        val source = text.orEmpty()
        val start = source.indexOf('【')
        val end = if (start < 0) -1 else source.indexOf('】', start)
        if (end < 0) return source
        return SpannableString(source).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.scaffold_color_ff5832)), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
