package com.jz.basic.tools

import android.text.SpannableString
import com.jz.scaffold.setSpansToFirstTarget

object CharSequenceTools {
    /** [text] with [what] over the first [target] in it (unchanged when it is not there). */
    @JvmStatic
    fun setSpansToFirstTarget(text: CharSequence, target: String?, vararg what: Any): SpannableString =
        text.setSpansToFirstTarget(target, what.toList())
}
