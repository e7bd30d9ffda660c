package com.torlanex.workimpl.widget.porcelain

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanex.workimpl.bean.worklist.JumpConfigBean
import com.torlanex.workimpl.bean.worklist.PorcelainAreaConfigBean

/**
 * The list head's porcelain area (瓷片区): the configured tiles side by side, each named; a tap
 * hands the tile's jump to the page. Hidden while there is no tile.
 */
class PorcelainAreaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var onItemClick: ((JumpConfigBean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        visibility = GONE
    }

    fun onItemClickCallback(callback: (JumpConfigBean) -> Unit) {
        onItemClick = callback
    }

    fun setData(list: List<PorcelainAreaConfigBean>?) {
        removeAllViews()
        val tiles = list.orEmpty()
        visibility = if (tiles.isEmpty()) GONE else VISIBLE
        val pad = (8 * resources.displayMetrics.density).toInt()
        tiles.forEach { tile ->
            addView(TextView(context).apply {
                text = tile.name.orEmpty()
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                setTextColor(0xFF333333.toInt())
                setOnClickListener { tile.jumpConfig?.let { jump -> onItemClick?.invoke(jump) } }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
