package com.torlanex.messageimpl.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** The window a message's long-press menu shows in; a touch outside closes it. */
class MessageLongClickPopupWindow(activity: Activity, contentView: View) :
    PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = android.R.style.Animation_Dialog
        if (activity.isFinishing) dismiss()
    }
}
