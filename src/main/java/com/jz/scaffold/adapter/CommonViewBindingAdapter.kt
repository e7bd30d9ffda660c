package com.jz.scaffold.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import java.lang.reflect.ParameterizedType

/**
 * A list adapter whose items are shown through view bindings: subclasses fill an item in
 * [handleViewData]. The item view is inflated from the binding class named as the adapter's second
 * type argument unless [onCreateViewBindingHolder] is overridden (needed where the binding type is
 * the plain ViewBinding, as with several view types).
 *
 * Header and footer views stand before and after the items (each kind in one row of its own), an
 * empty view instead of them while there are no items; positions given to [getItem] and the item
 * methods count the items only ([headerLayoutCount] rows come first in the list).
 */
abstract class CommonViewBindingAdapter<T, VB : ViewBinding>(dataList: List<T?>? = null) :
    RecyclerView.Adapter<ViewBindingHolder<VB>>() {

    /**
     * The items shown; change it through the methods below, which notify the list. A list of the caller's own (an
     * ArrayList) is kept as it is: callers change it and notify the list (the search page's hot and guessed words).
     */
    @Suppress("UNCHECKED_CAST")
    val data: MutableList<T> = (dataList as? ArrayList<T>)?.takeIf { list -> list.all { it != null } } ?: dataList?.filterNotNull()?.toMutableList() ?: mutableListOf()

    abstract fun handleViewData(holder: ViewBindingHolder<VB>, itemData: T)

    open fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<VB> {
        val bindingClass = bindingClass()
            ?: throw IllegalStateException("${javaClass.name}: override onCreateViewBindingHolder")
        val inflate = bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        @Suppress("UNCHECKED_CAST")
        return ViewBindingHolder(inflate.invoke(null, LayoutInflater.from(parent.context), parent, false) as VB)
    }

    private fun bindingClass(): Class<*>? {
        var c: Class<*>? = javaClass
        while (c != null && c != Any::class.java) {
            val type = c.genericSuperclass
            if (type is ParameterizedType && type.rawType == CommonViewBindingAdapter::class.java) {
                val arg = type.actualTypeArguments[1]
                return (arg as? Class<*>)?.takeIf { ViewBinding::class.java.isAssignableFrom(it) && it != ViewBinding::class.java }
            }
            c = c.superclass
        }
        return null
    }

    open fun getDefItemCount(): Int = data.size

    /** [getDefItemCount] as the Kotlin adapters read it. */
    @get:JvmName("defItemCountProperty")
    val defItemCount: Int get() = getDefItemCount()

    open fun getDefItemViewType(position: Int): Int = 0

    final override fun getItemCount(): Int =
        if (hasEmptyView()) 1 else headerLayoutCount + getDefItemCount() + footerLayoutCount

    final override fun getItemViewType(position: Int): Int {
        if (hasEmptyView()) return EMPTY_VIEW
        if (position < headerLayoutCount) return HEADER_VIEW
        val itemPosition = position - headerLayoutCount
        return if (itemPosition < getDefItemCount()) getDefItemViewType(itemPosition) else FOOTER_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<VB> =
        when (viewType) {
            HEADER_VIEW -> frameHolder(headerLayout!!)
            FOOTER_VIEW -> frameHolder(footerLayout!!)
            EMPTY_VIEW -> frameHolder(emptyLayout!!)
            else -> onCreateViewBindingHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: ViewBindingHolder<VB>, position: Int) {
        if (isFrameType(holder.itemViewType)) return
        val item = getItemOrNull(position - headerLayoutCount) ?: return
        handleViewData(holder, item)
    }

    override fun onBindViewHolder(holder: ViewBindingHolder<VB>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) return onBindViewHolder(holder, position)
        if (isFrameType(holder.itemViewType)) return
        val item = getItemOrNull(position - headerLayoutCount) ?: return
        convert(holder, item, payloads)
    }

    /** Binds an item again for the changes named in [payloads]; by default as a full bind. */
    open fun convert(holder: ViewBindingHolder<VB>, item: T, payloads: List<Any>) = handleViewData(holder, item)

    fun getItem(position: Int): T = data[position]

    fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    /** The item's position, or -1 when it is not in the list. */
    fun getItemPosition(item: T?): Int = if (item == null) -1 else data.indexOf(item)

    /** Shows [list] instead of the current items. */
    fun setNewDataList(list: List<T>?) {
        if (list !== data) {
            data.clear()
            if (list != null) data.addAll(list)
        }
        notifyDataSetChanged()
    }

    open fun addNewDataList(list: Collection<T>?) = setNewDataList(list?.toList())

    fun addData(list: Collection<T>?) {
        if (list.isNullOrEmpty()) return
        val start = data.size
        data.addAll(list)
        if (start == 0 && emptyLayout != null) notifyDataSetChanged()
        else notifyItemRangeInserted(headerLayoutCount + start, list.size)
    }

    fun addData(item: T) = addData(data.size, item)

    fun addData(position: Int, item: T) {
        val at = position.coerceIn(0, data.size)
        data.add(at, item)
        if (data.size == 1 && emptyLayout != null) notifyDataSetChanged()
        else notifyItemInserted(headerLayoutCount + at)
    }

    fun removeAt(position: Int) {
        if (position !in data.indices) return
        data.removeAt(position)
        if (data.isEmpty() && emptyLayout != null) notifyDataSetChanged()
        else notifyItemRemoved(headerLayoutCount + position)
    }

    fun remove(item: T) = removeAt(data.indexOf(item))

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    var headerLayout: LinearLayout? = null
        private set
    var footerLayout: LinearLayout? = null
        private set
    private var emptyLayout: FrameLayout? = null

    /** 1 while there is a header view (they share one row before the items), else 0. */
    val headerLayoutCount: Int get() = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0
    val footerLayoutCount: Int get() = if ((footerLayout?.childCount ?: 0) > 0) 1 else 0

    fun hasFooterLayout(): Boolean = footerLayoutCount > 0

    /** Whether the empty view shows: one is set and there are no items. */
    fun hasEmptyView(): Boolean = (emptyLayout?.childCount ?: 0) > 0 && getDefItemCount() == 0

    fun addHeaderView(view: View, index: Int = -1) {
        val layout = headerLayout ?: rowLayout(view.context).also { headerLayout = it }
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view, if (index < 0 || index > layout.childCount) layout.childCount else index)
        notifyDataSetChanged()
    }

    fun addFooterView(view: View, index: Int = -1) {
        val layout = footerLayout ?: rowLayout(view.context).also { footerLayout = it }
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view, if (index < 0 || index > layout.childCount) layout.childCount else index)
        notifyDataSetChanged()
    }

    fun removeFooterView(view: View) {
        val layout = footerLayout ?: return
        if (view.parent !== layout) return
        layout.removeView(view)
        notifyDataSetChanged()
    }

    fun removeAllFooterView() {
        if (footerLayoutCount == 0) return
        footerLayout?.removeAllViews()
        notifyDataSetChanged()
    }

    /** Shows [view] instead of the list while there are no items. */
    fun setEmptyView(view: View) {
        val layout = emptyLayout ?: FrameLayout(view.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }.also { emptyLayout = it }
        layout.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        notifyDataSetChanged()
    }

    fun setEmptyView(context: Context?, layoutResId: Int) {
        context ?: return
        setEmptyView(LayoutInflater.from(context).inflate(layoutResId, FrameLayout(context), false))
    }

    fun removeEmptyView() {
        if (emptyLayout == null) return
        emptyLayout = null
        notifyDataSetChanged()
    }

    private fun rowLayout(context: Context) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun isFrameType(viewType: Int) = viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW

    @Suppress("UNCHECKED_CAST")
    private fun frameHolder(layout: ViewGroup): ViewBindingHolder<VB> {
        (layout.parent as? ViewGroup)?.removeView(layout)
        return ViewBindingHolder(object : ViewBinding {
            override fun getRoot(): View = layout
        } as VB)
    }

    companion object {
        const val HEADER_VIEW = 0x10000111
        const val FOOTER_VIEW = 0x10000333
        const val EMPTY_VIEW = 0x10000555
    }
}
