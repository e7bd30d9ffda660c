package com.jz.scaffold.textview

import android.graphics.Paint
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

/** The app's standard medium-bold text: a thin stroke instead of the heavy bold face. */
fun TextView.setTextBoldDefault() {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = DEFAULT_BOLD_STROKE
    invalidate()
}

/** The same, in the form some pages call it. */
@JvmName("setTextBoldDefaultOf")
fun setTextBoldDefault(textView: TextView) = textView.setTextBoldDefault()

/** Back to normal weight. */
fun TextView.setTextNormal() {
    paint.style = Paint.Style.FILL
    paint.strokeWidth = 0f
    invalidate()
}

/** A (vector) drawable left of the text, at its own size. */
fun TextView.setLeftSvgDrawable(resId: Int) {
    val d = AppCompatResources.getDrawable(context, resId)?.mutate()
    d?.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
    val current = compoundDrawablesRelative
    setCompoundDrawablesRelative(d, current[1], current[2], current[3])
}

private const val DEFAULT_BOLD_STROKE = 0.8f

