/*
 * Shows a list in a focusable, wrap-content popup window whose rows are inflated from a layout the
 * caller supplies. The Builder collects the list, the row layout with its bind function, and an
 * optional click handler. build passes the Builder itself to the popup. The adapter reads the
 * builder's fields each time it creates, binds or counts rows, rather than copying them.
 */
package com.jz.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.databinding.CommomPopListPickBinding

class ListPickPopup<T>(private val builder: Builder<T>): PopupWindow() {

    /**
     * Lazy, but first touched in init, so it is inflated during construction using the builder's
     * context.
     */
    private val vb by lazy { CommomPopListPickBinding.inflate(LayoutInflater.from(builder.context)) }

    init {
        contentView = vb.root
        vb.rvContent.run {
            layoutManager = LinearLayoutManager(builder.context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // itemLayoutRes starts at -1, so setItemsView has to be called before any row
                    // is created.
                    val itemView = LayoutInflater.from(builder.context).inflate(builder.itemLayoutRes, parent, false)
                    return object : RecyclerView.ViewHolder(itemView) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // getOrNull skips binding for a position past the end of the list.
                    builder.list?.getOrNull(position)?.let { item ->
                        builder.onSetItems?.invoke(holder.itemView, item)
                        builder.onItemClick?.run {
                            holder.itemView.setOnClickListener {
                                // The handler receives this popup, so it can, for example, dismiss
                                // the window after a pick.
                                this.invoke(item, this@ListPickPopup)
                            }
                        }
                    }
                }

                // A null list yields zero rows.
                override fun getItemCount(): Int = builder.list?.size ?: 0
            }
        }

        setPopParameter()
    }



    private fun setPopParameter() {
        this.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Being focusable with a background set lets a touch outside or the back key close the
        // popup.
        this.isFocusable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    class Builder<T>(val context: Context) {
        var list: List<T>? = null
        @LayoutRes var itemLayoutRes: Int = -1
        var onSetItems: ((v: View, item: T) -> Unit)? = null
        var onItemClick: ((item: T, popup: PopupWindow) -> Unit)? = null

        fun setListItems(list: List<T>): Builder<T>{
            this.list = list
            return this
        }

        fun setItemsView(@LayoutRes itemLayoutRes: Int, onSetItem:(v: View, item: T) -> Unit): Builder<T>{
            this.itemLayoutRes = itemLayoutRes
            this.onSetItems = onSetItem
            return this
        }


        fun setOnItemClickListener(onItemClick: (item: T, popup: PopupWindow) -> Unit): Builder<T>{
            this.onItemClick = onItemClick
            return this
        }

        fun build(): ListPickPopup<T>{
            return ListPickPopup(this)
        }
    }

}
