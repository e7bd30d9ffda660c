/*
 * Dims the text to 0.6 alpha on touch down and restores full alpha on release or cancel, then lets
 * the usual touch handling run.
 */
package com.jz.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/** A text that dims while pressed (a tap's feedback). */
class TextViewTouchChangeAlpha @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> alpha = PRESSED_ALPHA
            // Cancel must restore full alpha as well, or a gesture taken over by a scrolling
            // parent would leave the text dimmed.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1f
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private const val PRESSED_ALPHA = 0.6f
    }
}
