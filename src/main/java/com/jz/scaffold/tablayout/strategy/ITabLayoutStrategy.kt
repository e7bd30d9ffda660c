package com.jz.scaffold.tablayout.strategy

import com.google.android.material.tabs.TabLayout
import com.jz.scaffold.tablayout.bean.TabLayoutItemConfigBean

/** How a tab container's tab bar looks: its layout (with a TabLayout `tab_layout`) and each tab's view. */
interface ITabLayoutStrategy {
    val layoutResId: Int
    /** A tab's view, with `tv_tab_item_title` and `iv_tab_item_indicator`. */
    val itemLayoutResId: Int

    fun bindTabLayout(tabLayout: TabLayout?)

    /** The tabs to show for [dataList]; null keeps the current ones. */
    fun handleData(dataList: List<TabLayoutItemConfigBean>?): List<TabLayoutItemConfigBean>? = dataList
}
