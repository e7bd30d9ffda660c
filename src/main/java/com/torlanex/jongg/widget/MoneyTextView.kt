/*
 * Applies a bundled font to a text view once, when it is built.
 */
package com.torlanex.jongg.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.torlanex.jlongg.R

/** A money or hours figure, in the app's figure face (outfit_medium). */
class MoneyTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        // The layout editor's preview skips the font lookup, and a null result from getFont leaves
        // the default typeface in place.
        if (!isInEditMode) ResourcesCompat.getFont(context, R.font.outfit_medium)?.let { typeface = it }
    }
}
