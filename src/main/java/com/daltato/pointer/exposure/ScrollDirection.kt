package com.daltato.pointer.exposure

import androidx.annotation.IntDef

/** -1 no direction, 0 towards the top (the first item matters), 1 towards the bottom (the last item). */
@IntDef(-1, 0, 1)
@Retention(AnnotationRetention.SOURCE)
annotation class ScrollDirection
