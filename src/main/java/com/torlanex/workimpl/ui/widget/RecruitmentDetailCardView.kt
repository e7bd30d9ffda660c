package com.torlanex.workimpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.scaffold.dp

/** A card on one's own recruitment's detail: what a tap does (title) over why (note); wide (alone in the row) it also says why. */
abstract class RecruitmentDetailCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 15f }
    private val noteView = TextView(context).apply { textSize = 12f }

    init {
        orientation = VERTICAL
        setPadding(12.dp, 10.dp, 12.dp, 10.dp)
        addView(titleView)
        addView(noteView)
    }

    protected fun show(title: String, note: String) {
        titleView.text = title
        noteView.text = note
    }

    /** Alone in its row the card shows its note too. */
    fun setWide(wide: Boolean) {
        noteView.visibility = if (wide) View.VISIBLE else View.GONE
    }
}
