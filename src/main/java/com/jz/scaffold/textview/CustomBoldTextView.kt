package com.jz.scaffold.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view in the app's medium-bold weight (see setTextBoldDefault). */
class CustomBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        setTextBoldDefault()
    }
}
