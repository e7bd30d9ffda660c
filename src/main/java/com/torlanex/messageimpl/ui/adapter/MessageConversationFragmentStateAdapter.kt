/*
 * Feeds a ViewPager2 from a list of ready fragment instances, which addNewFragments replaces as a
 * whole before it refreshes the pager.
 */
package com.torlanex.messageimpl.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The message page's tabs: one child page per conversation tab, in tab order. */
class MessageConversationFragmentStateAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val fragments = mutableListOf<Fragment>()

    fun addNewFragments(list: List<Fragment>) {
        fragments.clear()
        fragments.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /**
     * Ids come from each instance's hashCode, so after a swap containsItem can tell that an old
     * instance is gone and its page must be made again.
     */
    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }
}
