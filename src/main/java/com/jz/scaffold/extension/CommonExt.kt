package com.jz.scaffold.extension

import android.content.Context
import android.widget.Toast
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.log.LogProxy
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/*
 * Small extensions the scaffold gives every part: logging, toasts, collections, text checks,
 * colours, dates and replies.
 */

private const val LOG_TAG = "JgjLog"

/** Logs this text at error level (the quick debug log of the app). */
fun String?.logE(tag: String = LOG_TAG) {
    LogProxy.instance().e(tag, this ?: "null")
}

/** Logs [msg] at error level, as [String.logE] does. */
fun logE(msg: String?) = msg.logE()

fun Context?.showShortToast(msg: CharSequence?, mood: Int = 0, customDuration: Int = Toast.LENGTH_SHORT) {
    JgjCommonToast.instance().showToast(this, msg, customDuration, mood)
}

@JvmName("showShortToastOf")
fun showShortToast(context: Context?, msg: CharSequence?, mood: Int = 0) = context.showShortToast(msg, mood)

fun Context?.showLongToast(msg: CharSequence?, mood: Int = 0) {
    JgjCommonToast.instance().showLongToast(this, msg, mood)
}

fun Fragment.showShortToast(msg: CharSequence?, mood: Int = 0) {
    JgjCommonToast.instance().showShortToast(context, msg, mood)
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)

/**
 * Marks a subscription whose end nobody waits for (it runs to completion on its own); says so
 * where the result of subscribe() is deliberately not kept.
 */
fun Disposable?.ignore() {}

@JvmName("ignoreDisposable")
fun ignore(disposable: Disposable?) = disposable.ignore()

/** This text, or [default] when it is null or empty. */
fun String?.ifNullOrEmpty(default: String?): String? = if (isNullOrEmpty()) default else this

private val MOBILE = Regex("^1[3-9]\\d{9}$")
private val ID_CARD = Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")

/** A mainland mobile number: 11 digits starting 13..19. */
fun CharSequence?.isMobile(): Boolean = this != null && MOBILE.matches(this)

fun CharSequence?.isNumber(): Boolean = !isNullOrEmpty() && this!!.all { it.isDigit() }

/** An 18-character resident ID number whose check character is right. */
fun CharSequence?.isIdentificationNumber(): Boolean {
    if (this == null || !ID_CARD.matches(this)) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val checks = "10X98765432"
    val sum = (0 until 17).sumOf { (this[it] - '0') * weights[it] }
    return checks[sum % 11] == this[17].uppercaseChar()
}

fun Context.getCompactColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun View.getCompactColor(@ColorRes res: Int): Int = ContextCompat.getColor(context, res)

fun View.setBackgroundColorRes(@ColorRes res: Int) = setBackgroundColor(ContextCompat.getColor(context, res))

fun TextView.setTextColorRes(@ColorRes res: Int) = setTextColor(ContextCompat.getColor(context, res))

/** The drawable left of the text (at its own size), keeping the other compound drawables. */
var TextView.leftDrawable: Drawable?
    get() = compoundDrawablesRelative[0]
    set(value) {
        value?.let { if (it.bounds.isEmpty) it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelative(value, d[1], d[2], d[3])
    }

@JvmName("putLeftDrawable")
fun TextView.setLeftDrawable(drawable: Drawable?) {
    leftDrawable = drawable
}

/** Item clicks with the item view and its adapter position. */
fun RecyclerView.setOnItemClickListener(listener: (itemView: View, position: Int) -> Unit) {
    attachOnItemClickListener { rv, position, _ ->
        val item = rv.findViewHolderForAdapterPosition(position)?.itemView ?: return@attachOnItemClickListener false
        listener(item, position)
        true
    }
}

/** Sets the time of day to midnight; returns the same calendar. */
fun Calendar.cleanTime(): Calendar = apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** Whole calendar days from [other] to this day (positive when this is later). */
operator fun Calendar.minus(other: Calendar): Int {
    val a = (clone() as Calendar).cleanTime().timeInMillis
    val b = (other.clone() as Calendar).cleanTime().timeInMillis
    return Math.round((a - b) / 86_400_000.0).toInt()
}

/** "2024年01月31日" of a timestamp in seconds. */
fun Long.toCnYMDTextOnSeconds(): String = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(Date(this * 1000))

/** "2024-01-31" of a timestamp in milliseconds. */
fun Long.toDashYMDTextOnMillis(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(this))

fun Any?.toJsonString(): String = JsonProxy.instance().toJson(this)

/** The reply's data; a failed reply (or one without data) throws its BusinessException. */
fun <T> RespRoot<T>.unpack(): T {
    val d = data
    if (!success() || d == null) throw BusinessException(code, msg)
    return d
}

fun Context.getVersionName(): String = try {
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (e: PackageManager.NameNotFoundException) {
    ""
}
