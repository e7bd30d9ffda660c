/*
 * Serves a ViewPager2 the tab pages its host builds and hands in, by position; setDataList
 * replaces the whole list and removeAll empties it, each followed by a full refresh of the pager.
 */
package com.torlanex.workimpl.ui.findworker.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The find-worker page's tab pages, one per recruitment, built by the page and handed in. */
open class FindWorkerTabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Uses the host fragment's child fragment manager and lifecycle, so the tab pages live under
     * that fragment.
     */
    constructor(fragment: Fragment) : this(fragment.childFragmentManager, fragment.lifecycle)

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
