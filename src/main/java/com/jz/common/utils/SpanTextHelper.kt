package com.jz.common.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

/** Builds a text piece by piece, a piece optionally in its own colour or underlined. */
class SpanTextHelper {
    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence?, color: Int? = null, underLine: Boolean = false): SpanTextHelper {
        val start = builder.length
        builder.append(text ?: "")
        if (color != null) builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (underLine) builder.setSpan(UnderlineSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = builder
}
