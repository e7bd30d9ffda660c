package com.jz.scaffold.tablayout

import com.google.android.material.tabs.TabLayout

/** Runs [action] with each tab as it becomes selected. */
fun TabLayout.doOnTabSelected(action: (TabLayout.Tab) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = action(tab)
        override fun onTabUnselected(tab: TabLayout.Tab) {}
        override fun onTabReselected(tab: TabLayout.Tab) {}
    })
}

/** Runs [action] with each tab as it stops being selected. */
fun TabLayout.doOnTabUnselected(action: (TabLayout.Tab) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {}
        override fun onTabUnselected(tab: TabLayout.Tab) = action(tab)
        override fun onTabReselected(tab: TabLayout.Tab) {}
    })
}
