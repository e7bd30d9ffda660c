package com.torlanex.workimpl.widget.kingkong

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The list head's icon row: a horizontal list of entries and, under it, the scroll indicator (the
 * page shows it when the entries do not fit).
 */
class KingKongTransformerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        overScrollMode = OVER_SCROLL_NEVER
    }

    val indicatorView = View(context).apply {
        setBackgroundColor(0xFF0B7CEB.toInt())
        visibility = GONE
    }

    init {
        orientation = VERTICAL
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val density = resources.displayMetrics.density
        addView(indicatorView, LayoutParams((24 * density).toInt(), (3 * density).toInt()).apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            bottomMargin = (4 * density).toInt()
        })
    }
}
