package com.torlanex.workimpl.ui.findwork.fragment

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The find-work homes' tab pages, one per work type, built by the home and handed in. Pages are
 * told apart by identity, so a page inserted in front (the recommend tab) is a new page and the
 * others keep theirs.
 */
class FindWorkHomeTabFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    val dataList = mutableListOf<Fragment>()

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: List<Fragment>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(position: Int, fragment: Fragment) {
        dataList.add(position, fragment)
        notifyItemInserted(position)
    }

    fun addData(position: Int, fragments: List<Fragment>) {
        dataList.addAll(position, fragments)
        notifyItemRangeInserted(position, fragments.size)
    }

    fun replaceData(position: Int, fragment: Fragment) {
        dataList[position] = fragment
        notifyItemChanged(position)
    }

    /** Each page's position argument follows its place after pages were put in front. */
    fun resetFragmentPosition() {
        dataList.forEachIndexed { index, fragment ->
            if (!fragment.isStateSaved) fragment.arguments?.putInt(FindWorkChildFragment.KEY_POSITION, index)
        }
    }

    override fun createFragment(position: Int): Fragment = dataList[position]

    override fun getItemCount(): Int = dataList.size

    override fun getItemId(position: Int): Long = System.identityHashCode(dataList[position]).toLong()

    override fun containsItem(itemId: Long): Boolean = dataList.any { System.identityHashCode(it).toLong() == itemId }

    /** Removes the page of the work type [workTypeId] (its tab was dropped). */
    fun removeAt(workTypeId: Long?) {
        val index = dataList.indexOfFirst { FindWorkChildFragment.getWorkType(it.arguments)?.id == workTypeId }
        if (index < 0) return
        dataList.removeAt(index)
        notifyItemRemoved(index)
    }
}
