package com.jz.common.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/** Builds a text piece by piece, a piece optionally in its own colour, size (sp), bold or underlined. */
class SpanTextHelper {
    private val builder = SpannableStringBuilder()

    /**
     * A piece; a click span ([onSpanClickedListener], or [clickableSpan] when [isClickable]) runs
     * when it is tapped (the view needs LinkMovementMethod); [isUnderlineText] underlines it too.
     */
    fun append(
        text: CharSequence?, whichColor: Int? = null, textSize: Int? = null, bold: Boolean = false,
        underLine: Boolean = false, onSpanClickedListener: ClickableSpan? = null, isUnderlineText: Boolean = false,
        isClickable: Boolean = false, clickableSpan: ClickableSpan? = null
    ): SpanTextHelper {
        val start = builder.length
        builder.append(text ?: "")
        (onSpanClickedListener ?: clickableSpan?.takeIf { isClickable })?.let {
            builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (isUnderlineText) builder.setSpan(UnderlineSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (whichColor != null) builder.setSpan(ForegroundColorSpan(whichColor), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (textSize != null) builder.setSpan(AbsoluteSizeSpan(textSize, true), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) builder.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (underLine) builder.setSpan(UnderlineSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): android.text.SpannableStringBuilder = builder

    /** A plain piece. */
    fun appendText(text: CharSequence?): SpanTextHelper = append(text)

    /** A piece in [color]. */
    fun appendColor(text: CharSequence?, color: Int): SpanTextHelper = append(text, whichColor = color)

    /** A piece of [textSize] sp. */
    fun appendSize(text: CharSequence?, textSize: Int): SpanTextHelper = append(text, textSize = textSize)

    /** Colours [text] where it stands in what was appended (its first place), and there runs [span] when tapped (the view needs LinkMovementMethod); absent, nothing changes. */
    fun linkClick(text: CharSequence?, color: Int, span: SimpleClickableSpan? = null): SpanTextHelper {
        val start = if (text.isNullOrEmpty()) -1 else builder.indexOf(text.toString())
        if (start < 0) return this
        val end = start + text!!.length
        builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (span != null) builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** A click span that keeps the piece's own colour and draws no underline. */
    abstract class SimpleClickableSpan : android.text.style.ClickableSpan() {
        override fun updateDrawState(ds: android.text.TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
