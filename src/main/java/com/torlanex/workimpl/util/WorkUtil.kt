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

    /** How recently the user was active ("刚刚活跃" …) as the backend words it; hidden without. */
    @JvmStatic
    fun setOnlineStatus(textView: TextView, liveness: String?) {
        textView.text = liveness
        textView.visibility = if (liveness.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
