package com.jz.scaffold.guide

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A guide over the whole page: the page darkened except a rounded hole around the view it points
 * at (the light view), with the guide's own layout on top. A tap on the background takes the guide
 * away and then goes to its listener; [dismiss] tells the registered callback. While a guide
 * shows, [canGoBack] is false, so the page's back key waits for it.
 */
class EasyGuideView private constructor(context: Context) : FrameLayout(context) {

    companion object {
        private var showing = 0

        /** False while a guide is on screen. */
        @JvmStatic
        fun canGoBack(): Boolean = showing == 0
    }

    private var lightView: View? = null
    private var radius = 0f
    private var navigationBarHeight = 0
    private var callback: (() -> Unit)? = null
    private val hole = RectF()
    private val dimPaint = Paint().apply { color = Color.parseColor("#B3000000") }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    init {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setOnClickListener { v -> dismiss(); backgroundClick?.invoke(v) }
    }

    private var backgroundClick: ((View) -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), (height - navigationBarHeight).toFloat(), dimPaint)
        lightView?.let { light ->
            val mine = IntArray(2).also { getLocationInWindow(it) }
            val its = IntArray(2).also { light.getLocationInWindow(it) }
            hole.set((its[0] - mine[0]).toFloat(), (its[1] - mine[1]).toFloat(),
                (its[0] - mine[0] + light.width).toFloat(), (its[1] - mine[1] + light.height).toFloat())
            canvas.drawRoundRect(hole, radius, radius, clearPaint)
        }
    }

    fun show() {
        val root = (context as? Activity)?.window?.decorView as? ViewGroup ?: return
        if (parent != null) return
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        showing++
    }

    fun dismiss() {
        val p = parent as? ViewGroup ?: return
        p.removeView(this)
        showing--
        callback?.invoke()
    }

    class Builder(activity: Activity) {
        private val guide = EasyGuideView(activity)

        fun setLightView(view: View?) = apply { guide.lightView = view }

        /** The guide's own layout; [onInflated] gets its view and the guide (to wire its buttons). */
        fun setLayout(@LayoutRes layoutRes: Int, onInflated: (View, EasyGuideView) -> Unit) = apply {
            val view = LayoutInflater.from(guide.context).inflate(layoutRes, guide, false)
            guide.addView(view)
            onInflated(view, guide)
        }

        fun setBackGroundClickListener(listener: (View) -> Unit) = apply { guide.backgroundClick = listener }

        /** Keeps the navigation bar at the bottom out of the darkened area. */
        fun setNavigationBarHeight(height: Int) = apply { guide.navigationBarHeight = height }

        /** Corner radius of the hole, px. */
        fun setRadius(radius: Int) = apply { guide.radius = radius.toFloat() }

        /** Told when the guide is dismissed. */
        fun registerCallback(callback: () -> Unit) = apply { guide.callback = callback }

        fun build(): EasyGuideView = guide
    }
}
