package com.torlanex.workimpl.ui.workdetail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the given fragment instances (the detail pages swiped through). The list may grow or
 * shrink; pages are told apart by their instance, so a changed list shows the right ones.
 */
class FragmentInstancePagerAdapter(private val fragments: List<Fragment>, activity: FragmentActivity) :
    FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = fragments.size
    override fun createFragment(position: Int): Fragment = fragments[position]
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
    override fun containsItem(itemId: Long): Boolean = fragments.any { System.identityHashCode(it).toLong() == itemId }
}
