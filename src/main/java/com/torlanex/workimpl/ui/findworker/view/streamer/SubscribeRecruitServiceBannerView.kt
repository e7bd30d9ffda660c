/*
 * Builds its row in code: a title stretched over the free width, a "去看看" button and a close cross.
 * Taps on the row or the button call the launch listener, and a tap on the cross calls the close
 * listener. Either listener may be unset or null, and a tap then does nothing.
 */
package com.torlanex.workimpl.ui.findworker.view.streamer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The find-worker tip banner offering the recruitment service plan: a tap launches it, the cross closes it. */
class SubscribeRecruitServiceBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onCloseClickListener: (() -> Unit)? = null
    private var onLaunchClickListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // This is 12 dp in pixels, so 24 px at density 2, and the cross is a square of twice that.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(TextView(context).apply {
            text = "招工服务"
            setTextColor(Color.parseColor("#FF333333"))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply {
            text = "去看看"
            setTextColor(Color.parseColor("#FF0092FF"))
            setPadding(pad, 0, pad, 0)
            setOnClickListener { onLaunchClickListener?.invoke() }
        })
        addView(ImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "关闭"
            setOnClickListener { onCloseClickListener?.invoke() }
        }, LayoutParams(pad * 2, pad * 2))
        setOnClickListener { onLaunchClickListener?.invoke() }
    }

    fun setOnCloseClickListener(listener: (() -> Unit)?) {
        onCloseClickListener = listener
    }

    fun setOnLaunchClickListener(listener: (() -> Unit)?) {
        onLaunchClickListener = listener
    }
}
