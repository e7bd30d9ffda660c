package com.torlanex.workimpl.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.workimpl.R

/** Small view helpers the work pages share. */
object WorkUtil {

    /** The values [selector] takes from [list]'s items, joined by [separator] (nulls left out). */
    @JvmStatic
    fun <T> joinToString(list: List<T>?, separator: String, selector: (T) -> Any?): String =
        list.orEmpty().mapNotNull { selector(it) }.joinToString(separator)

    /** A title drawn bold. */
    @JvmStatic
    fun setTextPaint(textView: TextView) {
        textView.paint.isFakeBoldText = true
    }

    /** A user's head picture (the default head without one). */
    @JvmStatic
    fun setHeadImage(context: Context?, imageView: ImageView, url: String?) {
        Glide.with(context ?: imageView.context).load(HandleLoadImageUtils.getLoadUrl(url))
            .placeholder(R.drawable.common_img_default_avatar).error(R.drawable.common_img_default_avatar)
            .into(imageView)
    }

    /** A user's head picture in a circle. */
    @JvmStatic
    fun setRoundHeadImage(context: Context?, imageView: ImageView, url: String?) {
        Glide.with(context ?: imageView.context).load(HandleLoadImageUtils.getLoadUrl(url)).circleCrop()
            .placeholder(R.drawable.common_img_default_avatar).error(R.drawable.common_img_default_avatar)
            .into(imageView)
    }

    /** How recently the publisher was active (liveness 1 "在线", 2 "今日活跃"); hidden otherwise. */
    @JvmStatic
    fun setOnlineStatus(textView: TextView, liveness: Int?) {
        // 1 online, 2 active today; otherwise nothing is shown.
        textView.text = when (liveness) { 1 -> "在线"; 2 -> "今日活跃"; else -> "" }
        textView.visibility = if (liveness == 1 || liveness == 2) View.VISIBLE else View.GONE
    }
}
