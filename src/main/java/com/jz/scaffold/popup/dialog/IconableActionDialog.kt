/*
 * Builds a centred question dialog on the scaffold_dialog_simple_action layout. The Builder writes
 * texts, listeners and flags onto one dialog made up front, and applyUiAttrs copies them onto the
 * views. Title, content, tip and both buttons are each hidden when their text is null or empty.
 * The spacer between the buttons shows only when both buttons show, and the close icon shows only
 * with a close listener. Button and close clicks just call their listeners with the dialog and the
 * clicked view.
 */
package com.jz.scaffold.popup.dialog

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.scaffold.R
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener

/**
 * The question dialog with a notice icon above the title and an optional highlighted tip under
 * the content; otherwise as [SimpleActionDialog]: the listeners decide whether it closes, the
 * close icon shows only with a listener, a button without text is hidden.
 */
class IconableActionDialog private constructor(context: Context) : CenterDialog(context) {

    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var tips: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var onPositive: OnEnvironmentClickListener<IconableActionDialog>? = null
    private var onNegative: OnEnvironmentClickListener<IconableActionDialog>? = null
    private var onClose: OnEnvironmentClickListener<IconableActionDialog>? = null
    /**
     * When true, the negative button gives up its weight share and wraps its text with 20dp
     * padding at each side.
     */
    private var negativeWidthFixed = false

    init {
        setContentView(R.layout.scaffold_dialog_simple_action)
    }

    override fun applyUiAttrs() {
        // The notice icon is made visible on every apply, whatever the texts are.
        findViewById<ImageView>(R.id.iv_icon)!!.visibility = View.VISIBLE
        val tvTitle = findViewById<TextView>(R.id.tv_title)!!
        val tvContent = findViewById<TextView>(R.id.tv_content)!!
        val tvTips = findViewById<TextView>(R.id.tv_tips)!!
        val btPositive = findViewById<TextView>(R.id.bt_positive)!!
        val btNegative = findViewById<TextView>(R.id.bt_negative)!!
        val ibClose = findViewById<ImageButton>(R.id.ib_close)!!
        listOf(tvTitle to title, tvContent to content, tvTips to tips, btPositive to positiveText, btNegative to negativeText)
            .forEach { (view, text) ->
                view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                view.text = text
            }
        // Reads the visibilities just set by the loop above, so it must come after it; a dialog
        // with only a positive text gets no spacer.
        findViewById<View>(R.id.space_actions)!!.visibility =
            if (btPositive.visibility == View.VISIBLE && btNegative.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        ibClose.visibility = if (onClose != null) View.VISIBLE else View.GONE
        if (negativeWidthFixed) {
            // The cast assumes the button sits in a LinearLayout; setting the params back makes
            // the new width take effect.
            val lp = btNegative.layoutParams as LinearLayout.LayoutParams
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
            lp.weight = 0f
            btNegative.layoutParams = lp
            // 20dp in pixels, for example 60px at density 3.
            val pad = (20 * context.resources.displayMetrics.density).toInt()
            btNegative.setPadding(pad, 0, pad, 0)
        }
        // Listeners are read when clicked, so with none set the click does nothing and the dialog
        // stays open.
        btPositive.setOnClickListener { onPositive?.onSourceViewClick(this, it) }
        btNegative.setOnClickListener { onNegative?.onSourceViewClick(this, it) }
        ibClose.setOnClickListener { onClose?.onSourceViewClick(this, it) }
    }

    /**
     * The constructor is private, so this Builder is the only way to get the dialog; build returns
     * the same instance each time.
     */
    class Builder(context: Context) {
        private val dialog = IconableActionDialog(context)

        fun setTitle(title: CharSequence?): Builder = apply { dialog.title = title }
        fun setContent(content: CharSequence?): Builder = apply { dialog.content = content }
        fun setTips(tips: CharSequence?): Builder = apply { dialog.tips = tips }
        fun setPositiveButtonText(text: CharSequence?): Builder = apply { dialog.positiveText = text }
        fun setNegativeButtonText(text: CharSequence?): Builder = apply { dialog.negativeText = text }
        fun setOnPositiveClickListener(l: OnEnvironmentClickListener<IconableActionDialog>?): Builder =
            apply { dialog.onPositive = l }
        fun setOnNegativeClickListener(l: OnEnvironmentClickListener<IconableActionDialog>?): Builder =
            apply { dialog.onNegative = l }
        fun setOnCloseClickListener(l: OnEnvironmentClickListener<IconableActionDialog>?): Builder =
            apply { dialog.onClose = l }
        fun setNegativeWidthFixed(fixed: Boolean): Builder = apply { dialog.negativeWidthFixed = fixed }
        /**
         * Cancel settings go to the dialog at once, while the other setters only take effect
         * through applyUiAttrs.
         */
        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.setCancelable(cancelable) }
        fun setCancelableOnTouchOutside(cancelable: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancelable) }
        fun build(): IconableActionDialog = dialog
    }
}
