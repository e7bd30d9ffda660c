package com.jz.basic.popup

import androidx.annotation.IntDef

/** A popup the user selects items in. */
interface Selector<out T> {
    /** The items selected now. */
    fun getSelected(): MutableList<@UnsafeVariance T>

    /** How the selection limit is kept: 1 refuse further picks, 2 drop the oldest pick. */
    @IntDef(1, 2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class LimitModeAnn
}
