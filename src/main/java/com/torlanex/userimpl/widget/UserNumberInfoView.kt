/*
 * Builds its views in code. A centred vertical column holds the number, which shows - until
 * setContent, above the title, and the bubble sits over the frame's top-end corner. The title is
 * read once from the user_uniTitle XML attribute. The bubble's visibility follows its text, so
 * getBubbleText answers null whenever the bubble is hidden.
 */
package com.torlanex.userimpl.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.userimpl.R

/**
 * One number of the mine page (beans, points, collections, contacts): the number above its title,
 * and a bubble over its corner while [setBubbleText] has a text.
 */
class UserNumberInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val contentView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        setTextColor(Color.parseColor("#FF1A1A1A"))
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
        text = "-"
    }
    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.parseColor("#FF5A5A66"))
        gravity = Gravity.CENTER
    }
    private val bubbleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        setTextColor(Color.WHITE)
        val padH = dp(4)
        setPadding(padH, dp(1), padH, dp(1))
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FFFF5A36"))
            cornerRadius = dp(8).toFloat()
        }
        // The bubble starts hidden, and only setBubbleText shows it.
        visibility = View.GONE
    }

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(12), 0, dp(8))
            addView(contentView)
            addView(titleView)
        }
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Added after the column so the frame draws it on top.
        addView(bubbleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        // When the view is built in code, attrs is null and the title stays empty.
        val a = context.obtainStyledAttributes(attrs, R.styleable.UserNumberInfoView)
        titleView.text = a.getString(R.styleable.UserNumberInfoView_user_uniTitle)
        // The TypedArray goes back to the framework, so it must not be read after this.
        a.recycle()
    }

    fun setContent(content: CharSequence?) {
        contentView.text = content
    }

    fun getContent(): CharSequence = contentView.text

    /** A null or empty text hides the bubble. */
    fun setBubbleText(text: CharSequence?) {
        bubbleView.text = text
        bubbleView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Text set while hidden is not returned: after setBubbleText("") the bubble is GONE and this
     * gives null.
     */
    fun getBubbleText(): CharSequence? = bubbleView.text.takeIf { bubbleView.visibility == View.VISIBLE }

    /**
     * Rounds to the nearest pixel. 4dp at density 2.75 is 11 + 0.5 = 11.5, which gives 11.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
