package com.jz.basic.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.View

object BitmapUtils {
    @JvmStatic
    fun getVectorDrawable(context: Context, resId: Int): Drawable = DrawableTools.getVectorDrawable(context, resId)

    /** What [view] shows now, drawn into a bitmap of its size on white (laid out at its own size first if it has none). */
    @JvmStatic
    fun viewConversionBitmap(view: View): Bitmap {
        if (view.width <= 0 || view.height <= 0) {
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(unspecified, unspecified)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /** The picture a Base64 text holds (a "data:image/…;base64," prefix allowed); null when it holds none. */
    @JvmStatic
    fun string2Bitmap(base64: String?): Bitmap? {
        if (base64.isNullOrBlank()) return null
        return try {
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
