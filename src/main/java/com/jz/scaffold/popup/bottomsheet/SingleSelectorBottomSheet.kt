/*
 * Builds a single-choice bottom sheet entirely in code. applyUiAttrs creates a padded vertical
 * root holding a white rounded card with an optional grey title row and one 52dp row per option.
 * An optional separate bottom action row follows the card, and the whole tree is set as the
 * content. Tapping an option passes the sheet and that option to the select listener. Tapping the
 * bottom action goes to the view-click listener, or dismisses the sheet when there is none.
 */
package com.jz.scaffold.popup.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jz.basic.popup.Displayable
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.basic.popup.TaggedPopup
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.scaffold.R

/**
 * A bottom sheet of options, one tap picks one: an optional title, one row per option (its
 * Displayable text, or its toString) and a bottom action ("取消"). The listeners decide whether it
 * closes.
 */
class SingleSelectorBottomSheet<T>(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    /**
     * Receives the sheet as a TaggedPopup and the tapped option itself, not its index.
     */
    fun interface OnOptionalSelectListener<T> {
        fun onSelect(popup: TaggedPopup, item: T)
    }

    private var titleText: CharSequence? = null
    private var bottomActionText: CharSequence? = null
    private var options: List<T> = emptyList()
    private var onSelect: OnOptionalSelectListener<T>? = null
    private var onViewClick: OnViewClickListenerForPopup? = null
    /**
     * Screen density, used to turn dp into pixels; at density 3 the 12dp padding is 36px and each
     * 52dp row is 156px.
     */
    private val d = context.resources.displayMetrics.density

    override fun applyUiAttrs() {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((12 * d).toInt(), 0, (12 * d).toInt(), (12 * d).toInt())
        }
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.scaffold_bg_dialog_white_r12)
        }
        // There is no title row at all when the title is null or empty.
        if (!titleText.isNullOrEmpty()) card.addView(row(titleText, R.color.scaffold_fg_dark_4, 14f))
        options.forEach { option ->
            val text = (option as? Displayable)?.text ?: option.toString()
            card.addView(row(text, R.color.scaffold_fg_dark_1, 17f).apply {
                // With no select listener, tapping an option does nothing and the sheet stays
                // open.
                setOnClickListener { onSelect?.onSelect(this@SingleSelectorBottomSheet, option) }
            })
        }
        root.addView(card)
        if (!bottomActionText.isNullOrEmpty()) {
            root.addView(row(bottomActionText, R.color.scaffold_fg_dark_1, 17f).apply {
                id = R.id.bt_bottom_action
                setBackgroundResource(R.drawable.scaffold_bg_dialog_white_r12)
                (layoutParams as? LinearLayout.LayoutParams)?.topMargin = (8 * d).toInt()
                setOnClickListener { v ->
                    val l = onViewClick
                    // Only the bottom action dismisses by default; a listener set here takes over
                    // that choice.
                    if (l != null) l.onViewClick(this@SingleSelectorBottomSheet, v) else dismissPopup()
                }
            })
        }
        // A new view tree is built on each call and replaces any earlier content.
        setContentView(root)
    }

    private fun row(text: CharSequence?, colorRes: Int, sizeSp: Float) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = sizeSp
        setTextColor(ContextCompat.getColor(context, colorRes))
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (52 * d).toInt())
        visibility = View.VISIBLE
    }

    /**
     * Takes a factory rather than a context, so the caller creates the sheet and its element type
     * while the Builder only fills it.
     */
    class Builder<T>(build: () -> SingleSelectorBottomSheet<T>) {
        private val sheet = build()

        fun setTitleText(text: CharSequence?) = apply { sheet.titleText = text }
        fun setBottomActionText(text: CharSequence?) = apply { sheet.bottomActionText = text }
        /**
         * Null means no option rows.
         */
        fun setOptional(options: List<T>?) = apply { sheet.options = options ?: emptyList() }
        fun setOnOptionalSelectListener(listener: OnOptionalSelectListener<T>?) = apply { sheet.onSelect = listener }
        fun setOnDialogViewClickListener(listener: OnViewClickListenerForPopup?) = apply { sheet.onViewClick = listener }
        fun build(): SingleSelectorBottomSheet<T> = sheet
    }
}
