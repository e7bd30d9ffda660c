/*
 * Dims the picture to 60% opacity while a finger is down and restores full opacity on release or
 * cancel. The event still goes on to AppCompatImageView, so clicks work as usual.
 */
package com.torlanex.jlongg.main.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/** A picture that dims while pressed (a tap's feedback), like com.jz.common.widget.TextViewTouchChangeAlpha. */
class ImageViewTouchChangeAlpha @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> alpha = 0.6f
            // ACTION_CANCEL is handled too; without it, a gesture taken over by a scrolling parent
            // would leave the picture dimmed.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1f
        }
        return super.onTouchEvent(event)
    }
}
