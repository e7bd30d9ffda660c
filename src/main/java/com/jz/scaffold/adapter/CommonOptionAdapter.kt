package com.jz.scaffold.adapter

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.R

/**
 * A list of options shown as tags, the [selected] ones marked (primary colour). The page decides
 * what a tap selects (single or several) by setting [selected]. An option's words are its
 * [Option.optionText], else its toString().
 */
class CommonOptionAdapter<T : Any> : ListAdapter<T, CommonOptionAdapter.OptionHolder>(Diff<T>()) {

    /** An option that names itself. */
    interface Option {
        fun optionText(): CharSequence
    }

    var selected: List<T> = emptyList()
        set(value) {
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val density = parent.resources.displayMetrics.density
        val view = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (40 * density).toInt())
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        return OptionHolder(view)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView as TextView
        val context = view.context
        val on = selected.contains(item)
        view.text = (item as? Option)?.optionText() ?: item.toString()
        view.isSelected = on
        view.setTextColor(ContextCompat.getColor(context, if (on) R.color.scaffold_primary else R.color.scaffold_color_333333))
        view.background = GradientDrawable().apply {
            cornerRadius = 4 * context.resources.displayMetrics.density
            setColor(ContextCompat.getColor(context, if (on) R.color.scaffold_primary_alpha_10 else R.color.scaffold_color_f5f5f5))
        }
    }

    class OptionHolder(view: TextView) : RecyclerView.ViewHolder(view)

    private class Diff<T : Any> : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

        @android.annotation.SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }
}
