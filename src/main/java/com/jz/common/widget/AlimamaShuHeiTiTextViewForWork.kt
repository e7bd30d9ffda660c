package com.jz.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.jz.common.R

/** A text in the display font (Alimama ShuHeiTi) used for figures and headlines. */
class AlimamaShuHeiTiTextViewForWork @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        ResourcesCompat.getFont(context, R.font.scaffold_alishuhe_family)?.let { typeface = it }
    }
}
