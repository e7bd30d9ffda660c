package com.torlanex.messageimpl.view

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * An invisible popup as high as the window, resized with the soft keyboard: its visible frame tells
 * the keyboard's height (shown once it takes more than a seventh of the screen).
 */
class KeyboardPopupWindow(private val activity: Activity) : PopupWindow(activity) {

    interface OnKeyboardStateListener {
        /** [height] the keyboard's height, [offsetHeight] its change since it was last told. */
        fun onKeyboardShow(height: Int, offsetHeight: Int)

        fun onKeyboardHide()
    }

    private val popupView = View(activity)
    private var listener: OnKeyboardStateListener? = null
    private var lastHeight = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        popupView.getWindowVisibleDisplayFrame(frame)
        val screenHeight = popupView.rootView.height
        val keyboardHeight = (screenHeight - frame.bottom).coerceAtLeast(0)
        if (keyboardHeight == lastHeight) return@OnGlobalLayoutListener
        val offset = keyboardHeight - lastHeight
        lastHeight = keyboardHeight
        if (keyboardHeight > screenHeight / 7) listener?.onKeyboardShow(keyboardHeight, offset)
        else listener?.onKeyboardHide()
    }

    init {
        contentView = popupView
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        popupView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun start(anchor: View, listener: OnKeyboardStateListener) {
        this.listener = listener
        if (!isShowing && anchor.windowToken != null && !activity.isFinishing) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun release() {
        listener = null
        popupView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        if (isShowing) dismiss()
    }
}
