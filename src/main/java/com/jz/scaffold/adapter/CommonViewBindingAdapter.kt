package com.jz.scaffold.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import java.lang.reflect.ParameterizedType

/**
 * A list adapter whose items are shown through view bindings: subclasses fill an item in
 * [handleViewData]. The item view is inflated from the binding class named as the adapter's second
 * type argument unless [onCreateViewBindingHolder] is overridden (needed where the binding type is
 * the plain ViewBinding, as with several view types).
 */
abstract class CommonViewBindingAdapter<T, VB : ViewBinding>(dataList: List<T?>? = null) :
    RecyclerView.Adapter<ViewBindingHolder<VB>>() {

    /** The items shown; change it through the methods below, which notify the list. */
    val data: MutableList<T> = dataList?.filterNotNull()?.toMutableList() ?: mutableListOf()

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

    open fun getDefItemViewType(position: Int): Int = 0

    final override fun getItemCount(): Int = getDefItemCount()

    final override fun getItemViewType(position: Int): Int = getDefItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<VB> =
        onCreateViewBindingHolder(parent, viewType)

    override fun onBindViewHolder(holder: ViewBindingHolder<VB>, position: Int) {
        val item = getItemOrNull(position) ?: return
        handleViewData(holder, item)
    }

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

    fun addNewDataList(list: List<T>?) = setNewDataList(list)

    fun addData(list: Collection<T>?) {
        if (list.isNullOrEmpty()) return
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun addData(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun removeAt(position: Int) {
        if (position !in data.indices) return
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun remove(item: T) = removeAt(data.indexOf(item))

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }
}
