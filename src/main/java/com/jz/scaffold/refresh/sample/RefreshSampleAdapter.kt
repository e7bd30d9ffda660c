/*
 * Shows a list of strings in a RecyclerView: each row inflates one TextView and takes its text
 * from the dataList that CommonRefreshAdapter holds.
 */
package com.jz.scaffold.refresh.sample

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.R
import com.jz.scaffold.refresh.common.CommonRefreshAdapter

/** The refresh sample's list: one line of text per item. */
class RefreshSampleAdapter : CommonRefreshAdapter<String, RefreshSampleAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.scaffold_item_refresh_sample, parent, false) as TextView)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.text.text = dataList[position]
    }

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)
}
