package com.jz.common.dialog.buydialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jz.common.R

/** Text helpers of the bean purchase dialogs. */
object PayWorkBeanHelp {

    /** [text] with the first [selected] in it coloured [color] (the whole text as it is when absent). */
    @JvmStatic
    fun setSelectedFontChangeColor(text: String, selected: String?, color: Int): CharSequence {
        val span = SpannableString(text)
        val start = if (selected.isNullOrEmpty()) -1 else text.indexOf(selected)
        if (start >= 0) {
            span.setSpan(ForegroundColorSpan(color), start, start + selected!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /** Shows "[label][value]" on [textView]: the label in the secondary colour, the value in the main one. */
    @JvmStatic
    fun setAccountTextColor(label: String, value: String?, context: Context, textView: TextView) {
        val text = label + value.orEmpty()
        val span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.scaffold_fg_dark_2)), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.scaffold_fg_dark_1)), label.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
    }
}
