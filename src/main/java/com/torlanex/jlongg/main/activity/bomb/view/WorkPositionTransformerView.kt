package com.torlanex.jlongg.main.activity.bomb.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.getDp

/**
 * The group bomb page's recruitments, paged sideways, over an indicator: a track (viewTabBg) and a
 * thumb (viewCheck, the track's width less its end margin) moved along the track as far as the list is scrolled.
 */
class WorkPositionTransformerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val recyclerView = RecyclerView(context)
    val flIndicatorTab = FrameLayout(context)
    val viewTabBg = View(context)
    val viewCheck = View(context)

    init {
        orientation = VERTICAL
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        viewTabBg.setBackgroundColor(0xFFE0E0E0.toInt())
        viewCheck.setBackgroundColor(0xFF01ADD6.toInt())
        flIndicatorTab.addView(viewTabBg, FrameLayout.LayoutParams(48.getDp(), 4.getDp()))
        flIndicatorTab.addView(viewCheck, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 4.getDp()).apply { marginEnd = 32.getDp() })
        flIndicatorTab.visibility = GONE
        addView(flIndicatorTab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL; topMargin = 8.getDp()
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = checkTabTranslationX()
        })
    }

    /** Puts the thumb where the list's scroll is: at the start for the first page, at the track's end for the last. */
    fun checkTabTranslationX() {
        val range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent()
        val fraction = if (range > 0) recyclerView.computeHorizontalScrollOffset().toFloat() / range else 0f
        viewCheck.translationX = fraction.coerceIn(0f, 1f) * (viewCheck.layoutParams as FrameLayout.LayoutParams).marginEnd
    }
}
