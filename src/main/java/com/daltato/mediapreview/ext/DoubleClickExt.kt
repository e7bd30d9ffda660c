/*
 * Routes every touch on the view through a gesture detector so that one tap and a double tap
 * trigger separate callbacks. The touch listener always returns true, so the view's own click
 * handling runs only through the performClick call made on each single tap-up.
 */
package com.daltato.mediapreview.ext

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

/**
 * 设置view双击事件
 */
fun <T : View> T.doubleClick(onSingleClick: () -> Unit, block: (T) -> Unit) {
    val gestureDetectorCompat = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {

            override fun onDoubleTap(e: MotionEvent): Boolean {
                block(this@doubleClick)// 双击回调
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                this@doubleClick.performClick()
                return true
            }

            // Fires only after the detector rules out a second tap, so a double tap never reaches
            // onSingleClick.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onSingleClick() // 单击回调
                return true
            }
        })

    setOnTouchListener(object : View.OnTouchListener {

        // 最终消费事件
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            gestureDetectorCompat.onTouchEvent(event)
            return true
        }
    })
}
