package com.torlanex.workimpl.widget.sortfilter.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A filter popup dropped below its anchor, covering the rest of the screen. Its data and view are
 * made on the first [show] (after the subclass's own fields are set): initData, then initView.
 */
abstract class BaseSortFilterPopup(val context: Context, private val sortFilterType: Int = 0) : PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun initView(): View

    abstract fun initData(sortFilterType: Int)

    fun show(anchor: View) {
        if (contentView == null) {
            initData(sortFilterType)
            contentView = initView()
        }
        showAsDropDown(anchor)
    }
}
