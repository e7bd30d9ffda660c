/*
 * Gives each page an id with a generation count in the high bits and the position in the low bits.
 * After setDataList, the old pages' ids fail containsItem, so FragmentStateAdapter drops their
 * fragments instead of reusing them.
 */
package com.jz.scaffold.tablayout.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jz.scaffold.tablayout.bean.TabLayoutItemConfigBean

/** The pages of a tab container, one per tab of [setDataList]. */
abstract class AbstractTabFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    protected val dataList = mutableListOf<TabLayoutItemConfigBean>()
    private var generation = 0L

    fun setDataList(list: List<TabLayoutItemConfigBean>) {
        dataList.clear()
        dataList.addAll(list)
        generation++
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * For example, generation 2 and position 3 give 2^33 + 3 = 8589934595.
     */
    override fun getItemId(position: Int): Long = (generation shl 32) + position

    override fun containsItem(itemId: Long): Boolean =
        (itemId ushr 32) == generation && (itemId and 0xFFFFFFFFL) < dataList.size
}
