/*
 * Collects a question dialog's texts, listeners and button-width options in private fields, which
 * the nested Builder writes, and turns them into views in applyUiAttrs, the CenterDialog override.
 * The Builder creates its one dialog up front and build() returns that same instance, so each
 * setter changes the dialog directly. applyUiAttrs needs the layout set in init. It sets
 * visibilities from the texts, adjusts the two buttons' LinearLayout weights, and wires clicks
 * that pass the dialog itself to the stored listeners.
 */
package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.scaffold.R
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener

/**
 * The plain question dialog: optional title, a content text and up to two buttons (negative on the
 * left, positive on the right), and an optional close icon, shown only when it has a listener.
 * A button without text is hidden. The dialog does not close by itself on a click: the listeners
 * decide (most call dismiss()).
 */
class SimpleActionDialog private constructor(context: Context) : CenterDialog(context) {

    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var onPositive: OnEnvironmentClickListener<SimpleActionDialog>? = null
    private var onNegative: OnEnvironmentClickListener<SimpleActionDialog>? = null
    private var onClose: OnEnvironmentClickListener<SimpleActionDialog>? = null
    /** The negative button keeps its own width instead of sharing the row equally. */
    private var negativeWidthFixed = false
    /** Share of the row's width the positive button takes (0.5 = equal halves). */
    private var eccentricity: Float? = null

    init {
        // Set here so the views looked up in applyUiAttrs already exist by then.
        setContentView(R.layout.scaffold_dialog_simple_action)
    }

    override fun applyUiAttrs() {
        // The layout must hold every one of these ids; a missing one throws a NullPointerException
        // at !!.
        val tvTitle = findViewById<TextView>(R.id.tv_title)!!
        val tvContent = findViewById<TextView>(R.id.tv_content)!!
        val btPositive = findViewById<TextView>(R.id.bt_positive)!!
        val btNegative = findViewById<TextView>(R.id.bt_negative)!!
        val ibClose = findViewById<ImageButton>(R.id.ib_close)!!
        val space = findViewById<View>(R.id.space_actions)!!

        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvTitle.text = title
        tvContent.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvContent.text = content
        btPositive.visibility = if (positiveText.isNullOrEmpty()) View.GONE else View.VISIBLE
        btPositive.text = positiveText
        btNegative.visibility = if (negativeText.isNullOrEmpty()) View.GONE else View.VISIBLE
        btNegative.text = negativeText
        // The gap between the buttons shows only when both are visible; with just a positive text
        // the single button stands alone.
        space.visibility = if (btPositive.visibility == View.VISIBLE && btNegative.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        // The close icon depends on its listener, not on any text.
        ibClose.visibility = if (onClose != null) View.VISIBLE else View.GONE

        // Both casts require the buttons to sit directly in a LinearLayout.
        val positiveLp = btPositive.layoutParams as LinearLayout.LayoutParams
        val negativeLp = btNegative.layoutParams as LinearLayout.LayoutParams
        if (negativeWidthFixed) {
            negativeLp.width = LinearLayout.LayoutParams.WRAP_CONTENT
            negativeLp.weight = 0f
            // 20 dp turned into pixels, e.g. 40 px at density 2.
            val pad = (20 * context.resources.displayMetrics.density).toInt()
            btNegative.setPadding(pad, 0, pad, 0)
        }
        eccentricity?.let { e ->
            val share = e.coerceIn(0.1f, 0.9f)
            positiveLp.weight = share
            if (!negativeWidthFixed) negativeLp.weight = 1f - share
        }
        // Setting the params back makes the buttons lay out again with the changed weights.
        btPositive.layoutParams = positiveLp
        btNegative.layoutParams = negativeLp

        btPositive.setOnClickListener {
            // The listener field is read at click time, so the click goes to whichever listener is
            // set then.
            onPositive?.onSourceViewClick(this, it)
        }
        btNegative.setOnClickListener {
            onNegative?.onSourceViewClick(this, it)
        }
        ibClose.setOnClickListener {
            onClose?.onSourceViewClick(this, it)
        }
    }

    class Builder(context: Context) {
        private val dialog = SimpleActionDialog(context)

        fun setTitle(title: CharSequence?): Builder = apply { dialog.title = title }
        fun setContent(content: CharSequence?): Builder = apply { dialog.content = content }
        fun setPositiveButtonText(text: CharSequence?): Builder = apply { dialog.positiveText = text }
        fun setNegativeButtonText(text: CharSequence?): Builder = apply { dialog.negativeText = text }
        fun setOnPositiveClickListener(l: OnEnvironmentClickListener<SimpleActionDialog>?): Builder =
            apply { dialog.onPositive = l }
        fun setOnNegativeClickListener(l: OnEnvironmentClickListener<SimpleActionDialog>?): Builder =
            apply { dialog.onNegative = l }
        fun setOnCloseClickListener(l: OnEnvironmentClickListener<SimpleActionDialog>?): Builder =
            apply { dialog.onClose = l }
        fun setNegativeWidthFixed(fixed: Boolean): Builder = apply { dialog.negativeWidthFixed = fixed }
        fun setActionButtonEccentricity(eccentricity: Float): Builder = apply { dialog.eccentricity = eccentricity }
        /**
         * Applied to the dialog at once, unlike the texts, which wait for applyUiAttrs.
         */
        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.setCancelable(cancelable) }
        fun setCancelableOnTouchOutside(cancelable: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancelable) }
        fun build(): SimpleActionDialog = dialog
    }
}
