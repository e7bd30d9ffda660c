/*
 * Lists the mass message's age options as centred text cells made by optionCell; each bind writes
 * an option's name (blank when null) and lets markOption colour the cell from its isSelect flag.
 */
package com.torlanex.workimpl.ui.groupbomb.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.torlanex.workimpl.bean.massbomb.MassBombUserConfigBean

/** The mass message's age ranges (several may be chosen), each marked when chosen. */
class MassBombAgeNumAdapter : CommonRefreshAdapter<MassBombUserConfigBean.AgeEnum, MassBombAgeNumAdapter.VH>() {

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setNewDataList(list: MutableList<MassBombUserConfigBean.AgeEnum>?) = setRefreshData(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(optionCell(parent))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.text.text = item.name ?: ""
        /**
         * The flag is only read here, so a changed isSelect shows once the item is bound again.
         */
        markOption(holder.text, item.isSelect)
    }
}
