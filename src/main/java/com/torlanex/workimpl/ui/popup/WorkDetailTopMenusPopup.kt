package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.jz.workimpl.databinding.WorkPopupDetailTopMenusBinding

/**
 * 招工详情-顶部菜单 (the drop-down that replaces WorkDetailTopMenusDialog): 不感兴趣 (only when
 * [Builder.showUninterested]), 投诉, 客服; a tap goes to the listener with the row and the popup,
 * which decides whether it closes. Made with its [Builder], which [build] hands back shown nowhere yet.
 */
class WorkDetailTopMenusPopup(private val builder: Builder) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val binding = WorkPopupDetailTopMenusBinding.inflate(LayoutInflater.from(builder.context))

    init {
        builder.popup = this
        contentView = binding.root
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun applyBuilder() {
        binding.llDetailUninterested.visibility = if (builder.showUninterested) View.VISIBLE else View.GONE
        listOf(binding.llDetailUninterested, binding.llDetailComplain, binding.llDetailService).forEach { row ->
            row.setOnClickListener { v -> builder.listener?.invoke(v, this) }
        }
    }

    class Builder(val context: Context) {
        internal var popup: WorkDetailTopMenusPopup? = null
        internal var showUninterested = false
        internal var listener: ((View, PopupWindow) -> Unit)? = null

        fun showUninterested(show: Boolean) = apply { showUninterested = show }

        fun addOnViewClickListener(listener: (View, PopupWindow) -> Unit) = apply { this.listener = listener }

        fun build(): WorkDetailTopMenusPopup = (popup ?: WorkDetailTopMenusPopup(this)).also { it.applyBuilder() }
    }
}
