package com.jz.basic.tools.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** The soft keyboard and the clipboard. */
object KeyboardUtils {

    /** A keyboard takes more than this share of the window's height. */
    private const val KEYBOARD_MIN_SHARE = 0.15

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Focuses [view] and opens the keyboard for it; [delayed] waits for the next frame, for views
     * that are just being laid out.
     */
    @JvmStatic
    fun showKeyboard(view: View?, delayed: Boolean) {
        view ?: return
        if (delayed) view.post { showNow(view) } else showNow(view)
    }

    /** As [showKeyboard], after [delayMillis] (for screens that are still opening). */
    @JvmStatic
    fun showKeyboard(view: View?, delayMillis: Long) {
        view ?: return
        view.postDelayed({ showNow(view) }, delayMillis)
    }

    private fun showNow(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        if (view is EditText) view.setSelection(view.text?.length ?: 0)
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun setClipboardContent(context: Context?, content: CharSequence?) {
        context ?: return
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", content ?: ""))
    }

    @JvmStatic
    fun isKeyboardVisible(activity: Activity?): Boolean {
        val root = activity?.window?.decorView ?: return false
        return keyboardHeight(root) > root.rootView.height * KEYBOARD_MIN_SHARE
    }

    private fun keyboardHeight(root: View): Int {
        val r = Rect()
        root.getWindowVisibleDisplayFrame(r)
        return root.rootView.height - r.bottom
    }

    /**
     * Calls [listener] each time the keyboard opens or closes over [activity], with the window's
     * visible height at that moment (what the listener answers is not used). The listener is removed
     * when the activity is destroyed.
     */
    @JvmStatic
    fun setVisibilityEventListener(activity: Activity?, listener: (isOpen: Boolean, visibleHeight: Int) -> Any?) {
        val root = activity?.window?.decorView ?: return
        var wasOpen = isKeyboardVisible(activity)
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (activity.isDestroyed) return@OnGlobalLayoutListener
            val open = isKeyboardVisible(activity)
            if (open != wasOpen) {
                wasOpen = open
                val r = Rect()
                root.getWindowVisibleDisplayFrame(r)
                listener(open, r.height())
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
        })
    }
}
