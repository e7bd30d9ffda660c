/*
 * Builds a bottom sheet that asks one question on the scaffold_dialog_simple_action layout. The
 * Builder only stores the icon, background, texts and listeners on a sheet made up front, and
 * applyUiAttrs copies them onto the views. The icon view is made visible, each text view is hidden
 * when its text is null or empty, and the close button shows only when a close listener is set.
 * Clicks only call the listeners with the sheet and the clicked view, so each listener decides
 * whether to dismiss.
 */
package com.jz.scaffold.popup.bottomsheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.scaffold.R
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener

/**
 * The question sheet from the bottom: an icon, title, content and two buttons, with an optional
 * close icon (shown with a listener). The listeners decide whether it closes.
 */
class IconableActionBottomSheet private constructor(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag) {

    /**
     * Null leaves the layout's own icon in place; the same holds for the background below.
     */
    private var icon: Drawable? = null
    private var background: Drawable? = null
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var onPositive: OnEnvironmentClickListener<IconableActionBottomSheet>? = null
    private var onNegative: OnEnvironmentClickListener<IconableActionBottomSheet>? = null
    private var onClose: OnEnvironmentClickListener<IconableActionBottomSheet>? = null

    init {
        // applyUiAttrs relies on this layout: its findViewById lookups use !! and throw if an id
        // is missing.
        setContentView(R.layout.scaffold_dialog_simple_action)
    }

    override fun applyUiAttrs() {
        val iv = findViewById<ImageView>(R.id.iv_icon)!!
        iv.visibility = View.VISIBLE
        icon?.let { iv.setImageDrawable(it) }
        background?.let { findViewById<View>(R.id.ll_action_root)?.background = it }
        // Pairs each view id with its text; for example, a null negative text hides the negative
        // button.
        listOf(R.id.tv_title to title, R.id.tv_content to content, R.id.bt_positive to positiveText, R.id.bt_negative to negativeText)
            .forEach { (id, text) ->
                val tv = findViewById<TextView>(id)!!
                tv.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv.text = text
            }
        val close = findViewById<ImageButton>(R.id.ib_close)!!
        // The close icon depends only on whether a close listener exists, not on any text.
        close.visibility = if (onClose != null) View.VISIBLE else View.GONE
        // Listeners are read at click time, so with none set the click does nothing and the sheet
        // stays open.
        findViewById<View>(R.id.bt_positive)!!.setOnClickListener { onPositive?.onSourceViewClick(this, it) }
        findViewById<View>(R.id.bt_negative)!!.setOnClickListener { onNegative?.onSourceViewClick(this, it) }
        close.setOnClickListener { onClose?.onSourceViewClick(this, it) }
    }

    /**
     * Fills one sheet made when the Builder is created; build returns that same instance every
     * time, and setters called after build still change its fields.
     */
    class Builder(context: Context) {
        private val sheet = IconableActionBottomSheet(context)

        fun setIcon(icon: Drawable?) = apply { sheet.icon = icon }
        fun setBackground(background: Drawable?) = apply { sheet.background = background }
        fun setTitle(title: CharSequence?) = apply { sheet.title = title }
        fun setContent(content: CharSequence?) = apply { sheet.content = content }
        fun setPositiveButtonText(text: CharSequence?) = apply { sheet.positiveText = text }
        fun setNegativeButtonText(text: CharSequence?) = apply { sheet.negativeText = text }
        fun setOnPositiveClickListener(l: OnEnvironmentClickListener<IconableActionBottomSheet>?) = apply { sheet.onPositive = l }
        fun setOnNegativeClickListener(l: OnEnvironmentClickListener<IconableActionBottomSheet>?) = apply { sheet.onNegative = l }
        fun setOnCloseClickListener(l: OnEnvironmentClickListener<IconableActionBottomSheet>?) = apply { sheet.onClose = l }
        fun build(): IconableActionBottomSheet = sheet
    }
}
