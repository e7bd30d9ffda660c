/*
 * Turns a mode number into a tab bar strategy. Modes 1 and 2 share the same bar and item layouts
 * and differ only in the TabLayout mode they set, and any other mode gives null.
 */
package com.jz.scaffold.tablayout.strategy

import com.google.android.material.tabs.TabLayout
import com.jz.scaffold.R

/** The tab bar strategy for a container's `scaffold_mode`: 1 tabs share the width, 2 tabs scroll. */
class TabLayoutModeStrategyContext(private val mode: Int) {

    fun getTabLayoutStrategy(): ITabLayoutStrategy? = when (mode) {
        1 -> ModeStrategy(TabLayout.MODE_FIXED)
        2 -> ModeStrategy(TabLayout.MODE_SCROLLABLE)
        else -> null
    }

    private class ModeStrategy(private val tabMode: Int) : ITabLayoutStrategy {
        override val layoutResId: Int = R.layout.scaffold_tab_layout
        override val itemLayoutResId: Int = R.layout.scaffold_tab_layout_item

        override fun bindTabLayout(tabLayout: TabLayout?) {
            tabLayout?.tabMode = tabMode
            // A height of 0 hides TabLayout's own indicator line.
            tabLayout?.setSelectedTabIndicatorHeight(0)
        }
    }
}
