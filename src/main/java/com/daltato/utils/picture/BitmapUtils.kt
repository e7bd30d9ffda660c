/*
 * Draws views onto a canvas backed by a new RGB_565 bitmap. The views must already be laid out,
 * because a zero width or height makes bitmap creation fail.
 */
package com.daltato.utils.picture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

object BitmapUtils {

    fun shotViewGroup(group: ViewGroup): Bitmap {
        val childCount = group.childCount
        var height = 0
        for (i in 0 until childCount) {
            // The height is the sum of the children's heights; for example, 200 and 300 px give
            // 500, so margins and padding are not counted.
            height += group.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(group.width, height, Bitmap.Config.RGB_565)
        group.draw(Canvas(bitmap))
        return bitmap
    }

    fun shotView(view: View?): Bitmap? {
        // A null view yields null and draws nothing.
        view ?: return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
