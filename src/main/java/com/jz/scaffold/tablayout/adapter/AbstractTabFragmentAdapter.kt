package com.jz.scaffold.tablayout.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jz.scaffold.tablayout.bean.TabLayoutItemConfigBean

/** The pages of a tab container, one per tab of [setDataList]. */
abstract class AbstractTabFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    protected val dataList = mutableListOf<TabLayoutItemConfigBean>()

    fun setDataList(list: List<TabLayoutItemConfigBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size
}
