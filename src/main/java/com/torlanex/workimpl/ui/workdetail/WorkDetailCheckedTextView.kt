package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView

/** One slot of the detail page's bottom bar for one's own recruitment: it shows and holds an operation. */
class WorkDetailCheckedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckedTextView(context, attrs) {

    private var operation: MineWorkOperation? = null

    fun getOperationType(): MineWorkOperation? = operation

    /** Holds [type] and shows the slot with its word. */
    fun setOperationType(type: MineWorkOperation) {
        operation = type
        text = type.text
        visibility = View.VISIBLE
    }
}
