package com.torlanex.messageimpl.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jz.messageimpl.databinding.MessageViewLongClickMenuBinding
import com.torlanex.messageimpl.bean.ItemClickBean
import com.torlanex.messageimpl.bean.MessageInfoBean

/** The entries of a message's long-press menu in a row, with the arrow toward the message above or below. */
class MessageLongClickMenuView(context: Context) : FrameLayout(context) {

    private val binding = MessageViewLongClickMenuBinding.inflate(LayoutInflater.from(context), this, true)

    /** The menu's width once filled. */
    var contentWidth: Int = 0
        private set

    fun fillDataToView(
        viewWidth: Int,
        message: MessageInfoBean,
        items: List<ItemClickBean>,
        onItemClick: (ItemClickBean) -> Unit,
        onDismiss: () -> Unit,
    ) {
        binding.llMenu.removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        items.forEach { item ->
            binding.llMenu.addView(TextView(context).apply {
                text = item.name
                gravity = Gravity.CENTER
                setTextColor(0xFFFFFFFF.toInt())
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    onDismiss()
                    onItemClick(item)
                }
            })
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        contentWidth = measuredWidth
    }

    /** [below]: the menu shows under the message, so the arrow at its foot is hidden. */
    fun hideIvBottom(below: Boolean) {
        binding.ivBottom.visibility = if (below) View.GONE else View.VISIBLE
    }
}
