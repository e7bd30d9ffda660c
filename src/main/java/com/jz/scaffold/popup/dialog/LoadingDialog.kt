package com.jz.scaffold.popup.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The loading indicator shown while requests run: a small dark box with a spinner and "加载中",
 * not cancelable by back or outside touches (the work that opened it dismisses it).
 * Showing for an activity that is finishing does nothing; dismissing still removes the window.
 */
class LoadingDialog @JvmOverloads constructor(
    context: Context,
    private val text: CharSequence = "加载中..."
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = (20 * density).toInt()
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = this@LoadingDialog.text
                setTextColor(Color.WHITE)
                textSize = 14f
                setPadding(0, (10 * density).toInt(), 0, 0)
            })
        }
        setContentView(box, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0f)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        if (isShowing || ownerGone()) return
        super.show()
    }

    override fun dismiss() {
        if (!isShowing) return
        if (ownerGone()) {
            try {
                super.dismiss()
            } catch (e: IllegalArgumentException) {
                // window already detached from the destroyed activity
            }
            return
        }
        super.dismiss()
    }

    private fun ownerGone(): Boolean {
        var c: Context? = context
        while (c is android.content.ContextWrapper && c !is Activity) {
            c = c.baseContext
        }
        return c is Activity && (c.isFinishing || c.isDestroyed)
    }
}
