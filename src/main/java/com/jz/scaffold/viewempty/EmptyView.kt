package com.jz.scaffold.viewempty

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.scaffold.R

/** The empty state of a list: a picture and a line of text, some way below the top. */
class EmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val content: LinearLayout
    private val tips: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.scaffold_view_empty, this, true)
        content = findViewById(R.id.ll_empty_content)
        tips = findViewById(R.id.tv_empty_tips)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setEmptyTips(text: CharSequence?) {
        tips.text = text
    }

    /** Moves the content to [dp] dp below the top. */
    fun changeMarginTop(dp: Int) {
        val lp = content.layoutParams as LayoutParams
        lp.topMargin = (dp * resources.displayMetrics.density + 0.5f).toInt()
        content.layoutParams = lp
    }

    /** The empty state's background colour. */
    fun resetBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    /** The tip under the picture (setEmptyTips). */
    var emptyTips: CharSequence?
        @JvmName("getEmptyTipsText") get() = tips.text
        @JvmName("setEmptyTipsText") set(value) = setEmptyTips(value)
}
