package com.torlanex.workimpl.ui.enterprise.home

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The zone home's two pages (recruitments, workers). A refresh hands in new fragments: pages are
 * told apart by identity, so the new ones replace the old instead of being found again.
 */
class EnterpriseZoneHomeTabFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val dataList = mutableListOf<Fragment>()

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: List<Fragment>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment = dataList[position]

    override fun getItemCount(): Int = dataList.size

    override fun getItemId(position: Int): Long = System.identityHashCode(dataList[position]).toLong()

    override fun containsItem(itemId: Long): Boolean = dataList.any { System.identityHashCode(it).toLong() == itemId }
}
