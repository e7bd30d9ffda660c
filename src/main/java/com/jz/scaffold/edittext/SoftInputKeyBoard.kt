package com.jz.scaffold.edittext

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jz.scaffold.R

/**
 * A number pad drawn in the page (instead of the system keyboard): 1-9, ".", 0, delete, and a
 * confirm key. Keys go to the [KeyBoardInteractionListener].
 */
class SoftInputKeyBoard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs) {

    interface KeyBoardInteractionListener {
        fun onInput(inputChar: String?)
        fun onDel()
        fun onConfirm()
    }

    private var listener: KeyBoardInteractionListener? = null

    init {
        columnCount = 4
        val keys = listOf("1", "2", "3", DEL, "4", "5", "6", CONFIRM, "7", "8", "9", "", ".", "0", "", "")
        val d = resources.displayMetrics.density
        keys.forEachIndexed { i, key ->
            if (key.isEmpty()) return@forEachIndexed
            val tv = TextView(context).apply {
                text = key
                gravity = Gravity.CENTER
                textSize = 20f
                setTextColor(if (key == CONFIRM) Color.WHITE else ContextCompat.getColor(context, R.color.scaffold_fg_dark_1))
                setBackgroundColor(if (key == CONFIRM) ContextCompat.getColor(context, R.color.scaffold_primary) else Color.WHITE)
                setOnClickListener {
                    when (key) {
                        DEL -> listener?.onDel()
                        CONFIRM -> listener?.onConfirm()
                        else -> listener?.onInput(key)
                    }
                }
            }
            val lp = LayoutParams(spec(i / 4, if (key == CONFIRM) 3 else 1, 1f), spec(i % 4, 1f)).apply {
                width = 0
                height = if (key == CONFIRM) 0 else (52 * d).toInt()
                setMargins(1, 1, 1, 1)
            }
            addView(tv, lp)
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_7))
    }

    fun setListener(listener: KeyBoardInteractionListener?) {
        this.listener = listener
    }

    private companion object {
        const val DEL = "删除"
        const val CONFIRM = "确定"
    }
}
