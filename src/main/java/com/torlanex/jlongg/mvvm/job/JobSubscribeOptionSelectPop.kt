/*
 * A full-width, focusable popup pinned to the top of the window, made of a title, a scrolling
 * column of option rows and a confirm bar. setData copies the page's options into options and
 * rebuilds one row per copy. Tapping a row flips only that copy's tick and recolours the row. The
 * confirm bar copies the list again, passes it and its ticked count to the listener from
 * setOnSelectListener, then dismisses. setData must run before showPop for any rows to appear.
 */
package com.torlanex.jlongg.mvvm.job

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torlanex.jlongg.new_base_ui.bean.SubscribeSelectBean

/**
 * The subscription list's filter sheet ([type] 0 the subscribed work types, 1 the cities): the
 * options ticked as they stand; "确定" hands back all the options with their new ticks and the
 * count ticked. The page's own options change only then.
 */
class JobSubscribeOptionSelectPop(private val activity: Activity, private val type: Int) :
    PopupWindow(LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    /**
     * The popup's working copies: row taps change these and never the page's beans.
     */
    private val options = mutableListOf<SubscribeSelectBean>()
    private val root = contentView as LinearLayout
    /**
     * Emptied and refilled by every setData call, one TextView per option.
     */
    private val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var onSelect: ((List<SubscribeSelectBean>, Int) -> Unit)? = null

    init {
        val dp = activity.resources.displayMetrics.density
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.addView(TextView(activity).apply {
            text = if (type == 0) "订阅工作" else "城市"
            textSize = 15f
            setTextColor(Color.parseColor("#FF333333"))
            setPadding((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
        })
        root.addView(ScrollView(activity).apply { addView(rows) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(TextView(activity).apply {
            text = "确定"
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF0092FF"))
            setPadding(0, (12 * dp).toInt(), 0, (12 * dp).toInt())
            setOnClickListener {
                // Copied again so the listener gets beans that later taps or setData calls here
                // cannot change; three options with two ticked report a count of 2.
                val picked = options.map { it.copy() }
                onSelect?.invoke(picked, picked.count { it.isSelect })
                dismiss()
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // With a background set and outside touch enabled, a tap outside the popup dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
    }

    /** The options as the page holds them (copied: the page's own change only on "确定"). */
    fun setData(list: List<SubscribeSelectBean>) {
        options.clear()
        options.addAll(list.map { it.copy() })
        rows.removeAllViews()
        val dp = activity.resources.displayMetrics.density
        options.forEach { option ->
            rows.addView(TextView(activity).apply {
                text = option.name
                textSize = 14f
                setPadding((16 * dp).toInt(), (10 * dp).toInt(), (16 * dp).toInt(), (10 * dp).toInt())
                // mark reads the option's current tick on each call, so the same function serves
                // both the first paint and every toggle.
                fun mark() = setTextColor(Color.parseColor(if (option.isSelect) "#FF0092FF" else "#FF333333"))
                mark()
                setOnClickListener { option.isSelect = !option.isSelect; mark() }
            })
        }
    }

    fun setOnSelectListener(listener: (selectBeans: List<SubscribeSelectBean>, size: Int) -> Unit) {
        onSelect = listener
    }

    fun showPop(parent: View) {
        // TOP gravity with zero offsets puts the popup at the top edge of the window that holds
        // parent.
        showAtLocation(parent, Gravity.TOP, 0, 0)
    }
}
