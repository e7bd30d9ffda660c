package com.torlanex.userimpl.bean.vo

import android.graphics.drawable.Drawable

/**
 * A bubble over one of the mine page's number entries (beans, points): its text (null hides it),
 * an optional drawable before the text and its animation (0 none, 1 bounce).
 */
interface UserNumberInfoBubbleVo {
    fun bubbleText(): CharSequence?
    fun bubbleDrawableStart(): Drawable?
    fun bubbleAnimation(): Int
}
