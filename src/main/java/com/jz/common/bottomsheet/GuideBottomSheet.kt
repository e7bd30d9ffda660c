/*
 * Shows a bottom-sheet dialog that its Builder fills in: each setter writes straight into the
 * sheet's private fields, and onCreate reads them once to fill in the layout. Set everything
 * before the sheet is first created (normally on its first show), because later changes do not
 * reach views that are already built. A text view is hidden when its text is null or empty, and
 * the close button is hidden when there is no close listener.
 */
package com.jz.common.bottomsheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener

/**
 * A guide sheet from the bottom: an icon over a title and a text on the given surface, one button
 * at the end; the listeners decide whether it closes, a close icon shows only with its listener.
 */
class GuideBottomSheet private constructor(context: Context) : BottomSheetDialog(context) {

    /**
     * 0 means there is no icon, so onCreate hides the image view.
     */
    private var iconRes = 0
    /**
     * Pixels used for both width and height; 0 or less keeps the size set in the layout.
     */
    private var iconSize = 0
    /**
     * Null keeps the layout's own background on the surface view.
     */
    private var surface: Drawable? = null
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var endText: CharSequence? = null
    /**
     * onCreate adds no dismiss of its own: the end button's click only reaches this listener, so a
     * null listener leaves the button doing nothing.
     */
    private var onEnd: OnEnvironmentClickListener<GuideBottomSheet>? = null
    private var onClose: OnEnvironmentClickListener<GuideBottomSheet>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_bottom_sheet_guide)
        // Clears the sheet container's background so that only the layout's surface shows.
        findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        surface?.let { findViewById<View>(R.id.ll_guide_surface)!!.background = it }
        val icon = findViewById<ImageView>(R.id.iv_guide_icon)!!
        if (iconRes != 0) icon.setImageResource(iconRes) else icon.visibility = View.GONE
        if (iconSize > 0) icon.layoutParams = icon.layoutParams.apply { width = iconSize; height = iconSize }
        // For example, with no end text the end button is hidden, though the click listener below
        // is still attached to it.
        listOf(R.id.tv_guide_title to title, R.id.tv_guide_content to content, R.id.bt_guide_end to endText).forEach { (id, text) ->
            val view = findViewById<TextView>(id)!!
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            view.text = text
        }
        val close = findViewById<ImageButton>(R.id.ib_guide_close)!!
        close.visibility = if (onClose != null) View.VISIBLE else View.GONE
        close.setOnClickListener { onClose?.onSourceViewClick(this, it) }
        findViewById<View>(R.id.bt_guide_end)!!.setOnClickListener { onEnd?.onSourceViewClick(this, it) }
    }

    class Builder(context: Context) {
        /**
         * The sheet is created up front so each setter writes directly into it; every build call
         * returns this same instance.
         */
        private val sheet = GuideBottomSheet(context)

        fun setIcon(res: Int): Builder = apply { sheet.iconRes = res }
        fun setIconSize(px: Int): Builder = apply { sheet.iconSize = px }
        fun setSurfaceDrawable(drawable: Drawable?): Builder = apply { sheet.surface = drawable }
        fun setTitleText(text: CharSequence?): Builder = apply { sheet.title = text }
        fun setContentText(text: CharSequence?): Builder = apply { sheet.content = text }
        fun setEndButtonText(text: CharSequence?): Builder = apply { sheet.endText = text }
        fun setOnEndButtonClickListener(l: OnEnvironmentClickListener<GuideBottomSheet>?): Builder = apply { sheet.onEnd = l }
        fun setOnCloseButtonClickListener(l: OnEnvironmentClickListener<GuideBottomSheet>?): Builder = apply { sheet.onClose = l }
        fun build(): GuideBottomSheet = sheet
    }
}
