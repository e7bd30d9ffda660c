/*
 * Shows search suggestion keywords as a list of single text rows. Each row's text is built by
 * StringUtils.setSpanColorStr from the suggestion's key_word, the keyword stored by setKeyWord and
 * the theme's colorPrimary. setKeyWord only stores the value and triggers no rebind, so it must be
 * called before the rows bind to affect them. A tap anywhere on a row passes that row's bean to
 * the listener.
 */
package com.torlanex.workimpl.ui.subscribe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torlanex.workimpl.bean.subscribe.SubscribeSearchNewKeyWord
import com.jz.basic.tools.StringUtils
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.workimpl.R

/**
 * 搜索联想关键词 适配器
 */
class SubscribeSearchKeyAdapter :
    CommonRefreshAdapter<SubscribeSearchNewKeyWord, SubscribeSearchKeyAdapter.VH>() {
    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView? = v.findViewById(R.id.tv_title)
    }

    /**
     * Null until setKeyWord runs, so rows bound before then pass null to setSpanColorStr.
     */
    private var keyWord: String? = null

    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    private var onItemClickListener: ((SubscribeSearchNewKeyWord) -> Unit)? = null

    fun setOnItemClickListener(listener: (bean: SubscribeSearchNewKeyWord) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.work_item_search_job_key, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.tvTitle?.text = StringUtils.setSpanColorStr(
            holder.tvTitle?.context,
            dataList[position].key_word,
            keyWord,
            holder.itemView.context.getThemeColor(R.attr.colorPrimary)
        )
        // Looks up the bean at the bind-time position when the row is tapped; with no listener set
        // the tap does nothing.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(dataList[position]) }
    }
}
