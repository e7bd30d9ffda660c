package com.torlanex.workimpl.ui.groupbomb.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.getDp
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.massbomb.NumToBean

/** The mass message's people-count packages, one cell each ("N人", else the package name); the chosen one marked. */
class MassBombPeopleNumAdapter : CommonRefreshAdapter<NumToBean, MassBombPeopleNumAdapter.VH>() {

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setNewDataList(list: MutableList<NumToBean>?) = setRefreshData(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(optionCell(parent))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.text.text = item.num?.let { "${it}人" } ?: item.packageShowName ?: ""
        markOption(holder.text, item.isSelect)
    }
}

/** A cell of the view's option grids (people counts, ages). */
internal fun optionCell(parent: ViewGroup): TextView = TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 36.getDp())
    gravity = Gravity.CENTER
    textSize = 14f
}

/** A chosen option in the primary colour on its tint, the others dark on grey. */
internal fun markOption(text: TextView, selected: Boolean) {
    val context = text.context
    text.isSelected = selected
    text.setTextColor(ContextCompat.getColor(context, if (selected) R.color.scaffold_primary else R.color.scaffold_fg_dark_1))
    text.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.scaffold_primary_alpha_10 else R.color.scaffold_color_f5f5f5))
}
