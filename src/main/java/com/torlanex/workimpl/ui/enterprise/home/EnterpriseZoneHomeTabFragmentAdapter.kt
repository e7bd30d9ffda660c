package com.torlanex.workimpl.ui.enterprise.home

import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerTabAdapter

/**
 * The zone home's two pages (recruitments, workers). A refresh hands in new fragments: pages are
 * told apart by identity, so the new ones replace the old instead of being found again.
 */
class EnterpriseZoneHomeTabFragmentAdapter(activity: FragmentActivity) :
    FindWorkerTabAdapter(activity.supportFragmentManager, activity.lifecycle) {

    override fun getItemId(position: Int): Long = System.identityHashCode(getDataList()[position]).toLong()

    override fun containsItem(itemId: Long): Boolean = getDataList().any { System.identityHashCode(it).toLong() == itemId }
}
