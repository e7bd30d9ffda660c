package com.torlanex.workimpl.ui.findworker.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The find-worker page's tab pages, one per recruitment, built by the page and handed in. */
class FindWorkerTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val dataList = mutableListOf<Fragment>()

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: List<Fragment>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun getDataList(): List<Fragment> = dataList

    override fun createFragment(position: Int): Fragment = dataList[position]

    override fun getItemCount(): Int = dataList.size

    @SuppressLint("NotifyDataSetChanged")
    fun removeAll() {
        dataList.clear()
        notifyDataSetChanged()
    }
}
