package com.jz.scaffold

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.SystemClock
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.UpdateAppearance
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.tools.fastclick.FastClickConfig

/*
 * The scaffold's small extensions: density, spans for styled text, view visibility and
 * RecyclerView item clicks.
 */

private val density: Float get() = Resources.getSystem().displayMetrics.density
private val scaledDensity: Float get() = Resources.getSystem().displayMetrics.scaledDensity

/** dp to px, rounded. */
val Int.dp: Int @JvmName("intDp") get() = (this * density + 0.5f).toInt()
val Float.dp: Int @JvmName("floatDp") get() = (this * density + 0.5f).toInt()
val Double.dp: Int @JvmName("doubleDp") get() = (this * density + 0.5f).toInt()

/** sp to px, rounded. */
val Int.sp: Int @JvmName("intSp") get() = (this * scaledDensity + 0.5f).toInt()
val Float.sp: Int @JvmName("floatSp") get() = (this * scaledDensity + 0.5f).toInt()

fun Int.getDp(): Int = dp
fun Int.getSp(): Int = sp

@JvmName("dpToPx")
fun getDp(value: Int): Int = value.dp

// ---- spans: each returns a new Spannable over the whole text, keeping spans already there ----

private fun CharSequence.spanAll(vararg what: Any): SpannableString {
    val s = SpannableString(this)
    for (w in what) s.setSpan(w, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return s
}

/** Text size in px. */
fun CharSequence.size(px: Int): SpannableString = spanAll(AbsoluteSizeSpan(px))

fun CharSequence.color(@ColorInt color: Int): SpannableString = spanAll(ForegroundColorSpan(color))

fun CharSequence.tint(@ColorInt color: Int): SpannableString = color(color)

/** The brand colour (the theme's colorPrimary), for the action a dialog recommends. */
fun CharSequence.tintPrimaryColor(context: Context): SpannableString =
    color(getThemeColor(context, androidx.appcompat.R.attr.colorPrimary))

/** The weak grey, for the action a dialog does not recommend; [attr], a theme colour, in its place. */
fun CharSequence.tintWeakColor(context: Context, @AttrRes attr: Int? = null): SpannableString =
    color(attr?.let { getThemeColor(context, it) } ?: ContextCompat.getColor(context, R.color.scaffold_fg_dark_3))

@JvmName("tintPrimaryColorOf")
fun tintPrimaryColor(text: CharSequence, context: Context): SpannableString = text.tintPrimaryColor(context)

@JvmName("tintWeakColorOf")
@JvmOverloads
fun tintWeakColor(text: CharSequence, context: Context, @AttrRes attr: Int? = null): SpannableString =
    text.tintWeakColor(context, attr)

fun CharSequence.typeface(style: Int): SpannableString = spanAll(StyleSpan(style))

fun CharSequence.font(typeface: Typeface?): SpannableString =
    if (typeface == null) SpannableString(this) else spanAll(TypefaceSpanCompat(typeface))

fun CharSequence.font(context: Context, @FontRes fontRes: Int): SpannableString =
    font(try { ResourcesCompat.getFont(context, fontRes) } catch (e: Resources.NotFoundException) { null })

/** A faux-bold stroke of [width] px around the glyphs (0 draws none). */
fun CharSequence.stroke(width: Float): SpannableString = spanAll(StrokeSpan(width))

/** Size (px, null keeps it), colour and stroke in one. */
fun CharSequence.style(size: Int?, @ColorInt color: Int, stroke: Float? = null): SpannableString {
    val spans = mutableListOf<Any>(ForegroundColorSpan(color))
    if (size != null) spans.add(AbsoluteSizeSpan(size))
    if (stroke != null) spans.add(StrokeSpan(stroke))
    return spanAll(*spans.toTypedArray())
}

/** A clickable stretch of text in [color]; its TextView needs a LinkMovementMethod to pass clicks. */
fun CharSequence.onClick(@ColorInt color: Int, action: (View) -> Unit): SpannableString =
    spanAll(object : ClickableSpan() {
        override fun onClick(widget: View) = action(widget)
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    })

/** Colours the first [firstTarget] inside the text; without it the text is unchanged. */
fun CharSequence.tintFirstTarget(firstTarget: String?, @ColorInt firstTargetStyle: Int): SpannableString =
    setSpansToFirstTarget(firstTarget, listOf(ForegroundColorSpan(firstTargetStyle)))

fun CharSequence.tintFirstTarget(context: Context, firstTarget: String?, @ColorRes colorRes: Int): SpannableString =
    tintFirstTarget(firstTarget, ContextCompat.getColor(context, colorRes))

@JvmName("tintFirstTargetOf")
fun tintFirstTarget(text: CharSequence, firstTarget: String?, @ColorInt color: Int): SpannableString =
    text.tintFirstTarget(firstTarget, color)

fun CharSequence.setSpansToFirstTarget(firstTarget: String?, what: Array<out Any>): SpannableString =
    setSpansToFirstTarget(firstTarget, what.toList())

fun CharSequence.setSpansToFirstTarget(firstTarget: String?, what: List<Any>): SpannableString {
    val s = SpannableString(this)
    if (firstTarget.isNullOrEmpty()) return s
    val start = TextUtils.indexOf(this, firstTarget)
    if (start < 0) return s
    for (w in what) s.setSpan(w, start, start + firstTarget.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return s
}

fun CharSequence.setSpansToLastTarget(lastTarget: String?, vararg what: Any): SpannableString {
    val s = SpannableString(this)
    if (lastTarget.isNullOrEmpty()) return s
    val start = toString().lastIndexOf(lastTarget)
    if (start < 0) return s
    for (w in what) s.setSpan(w, start, start + lastTarget.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return s
}

/** The drawable (bounds already set) as one image character, to append to styled text. */
fun Drawable.asSpannedImage(): SpannableString? {
    if (bounds.isEmpty) return null
    return SpannableString("\uFFFC").apply { setSpan(ImageSpan(this@asSpannedImage, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

private class StrokeSpan(private val width: Float) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        if (width <= 0f) return
        tp.style = Paint.Style.FILL_AND_STROKE
        tp.strokeWidth = width
    }
}

private class TypefaceSpanCompat(private val typeface: Typeface) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = typeface
    }
}

// ---- text views ----

/** Faux-bold for the whole text view ([width] px of stroke, 0 for none). */
fun TextView.strokeText(width: Float) {
    paint.style = if (width > 0f) Paint.Style.FILL_AND_STROKE else Paint.Style.FILL
    paint.strokeWidth = width
    invalidate()
}

/** Shows at most [maxLength] characters, ending with "..." when cut. */
fun TextView.setEllipsizeEnd(maxLength: Int) {
    val t = text ?: return
    if (t.length > maxLength) text = t.subSequence(0, maxLength).toString() + "..."
}

/** At most [max] characters, ending with "..." when cut. */
fun String.limit(max: Int): String = if (length > max) substring(0, max) + "..." else this

/** Badge text for a count: "99+" above 99. */
fun Int.max99(): String = if (this > 99) "99+" else toString()

// ---- views ----

fun View.visible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.gone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

@JvmName("visibleOf")
fun visible(view: View?, show: Boolean) {
    view?.visible(show)
}

@JvmName("goneOf")
fun gone(view: View?, gone: Boolean) {
    view?.gone(gone)
}

/** True when the whole view is on the screen (and shown). */
fun View.fullyWithinScreen(): Boolean {
    if (!isShown) return false
    val r = Rect()
    return getGlobalVisibleRect(r) && r.width() == width && r.height() == height
}

/** The activity a context belongs to, through any wrappers; null for the application. */
fun Context.getActivity(): Activity? {
    var c: Context? = this
    while (c != null) {
        if (c is Activity) return c
        c = (c as? ContextWrapper)?.baseContext
    }
    return null
}

@JvmName("getViewActivity")
fun View.getActivity(): Activity? = context.getActivity()

@JvmName("activityOf")
fun getActivity(view: View?): Activity? = view?.context?.getActivity()

@JvmName("activityOfContext")
fun getActivity(context: Context?): Activity? = context?.getActivity()

val View.activity: Activity? get() = context.getActivity()

/** A colour attribute of the context's theme; transparent when the theme does not set it. */
fun Context.getThemeColor(@AttrRes attr: Int): Int {
    val tv = TypedValue()
    if (!theme.resolveAttribute(attr, tv, true)) return Color.TRANSPARENT
    return if (tv.resourceId != 0) ContextCompat.getColor(this, tv.resourceId) else tv.data
}

@JvmName("themeColorOf")
fun getThemeColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)

// ---- recycler view clicks ----

/**
 * Item clicks on a RecyclerView, found from the touch (so adapters need no listeners): [listener]
 * gets the RecyclerView, the item's adapter position and the clicked view, which is the child
 * with one of [ints] under the finger, or else the item view. It returns whether the click
 * was used. Taps outside any item are ignored. Unless [multiple], a tap within
 * FastClickConfig.intervalMillis of the last one handed on is dropped.
 */
fun RecyclerView.attachOnItemClickListener(
    ints: IntArray = intArrayOf(),
    multiple: Boolean = true,
    listener: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean
) {
    val rv = this
    val childIds = ints
    var last = 0L
    val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val item = rv.findChildViewUnder(e.x, e.y) ?: return false
            val position = rv.getChildAdapterPosition(item)
            if (position == RecyclerView.NO_POSITION) return false
            val now = SystemClock.elapsedRealtime()
            if (!multiple && last != 0L && now - last < FastClickConfig.intervalMillis) return false
            last = now
            val clicked = childIds.asSequence()
                .mapNotNull { id -> item.findViewById<View>(id) }
                .firstOrNull { v -> v.isShown && hit(v, e.rawX, e.rawY) } ?: item
            return listener(rv, position, clicked)
        }
    })
    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            detector.onTouchEvent(e)
            return false
        }
    })
}

/** Item clicks by adapter position only. */
fun RecyclerView.setOnItemClickListener(listener: (position: Int) -> Unit) {
    attachOnItemClickListener { _, position, _ ->
        listener(position)
        true
    }
}

private fun hit(v: View, rawX: Float, rawY: Float): Boolean {
    val loc = IntArray(2)
    v.getLocationOnScreen(loc)
    return rawX >= loc[0] && rawX < loc[0] + v.width && rawY >= loc[1] && rawY < loc[1] + v.height
}

/** As [attachOnItemClickListener] with one child view id. */
fun RecyclerView.attachOnItemClickListener(
    id: Int,
    listener: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean
) = attachOnItemClickListener(intArrayOf(id), listener = listener)

/** As [attachOnItemClickListener] with the child view ids given one by one. */
fun RecyclerView.attachOnItemClickListener(
    vararg ids: Int,
    listener: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean
) = attachOnItemClickListener(ids, listener = listener)

/** As [attachOnItemClickListener] with the child view ids named [longIds] (the company photo banner calls it so). */
@JvmName("attachOnItemClickListenerLongIds")
fun RecyclerView.attachOnItemClickListener(
    longIds: IntArray,
    listener: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean
) = attachOnItemClickListener(ints = longIds, listener = listener)

@JvmName("spToPx")
fun getSp(value: Int): Int = value.sp
