package com.torlanex.messageimpl.uitls

import android.app.Activity
import android.view.View
import com.torlanex.messageimpl.view.KeyboardPopupWindow

/** Tells a page when the soft keyboard shows or hides (through an invisible [KeyboardPopupWindow]). */
class KeyboardHelper(private val activity: Activity) {

    private var popupWindow: KeyboardPopupWindow? = null

    fun observe(anchor: View, listener: KeyboardPopupWindow.OnKeyboardStateListener) {
        val window = popupWindow ?: KeyboardPopupWindow(activity).also { popupWindow = it }
        window.start(anchor, listener)
    }

    fun release() {
        popupWindow?.release()
        popupWindow = null
    }
}
