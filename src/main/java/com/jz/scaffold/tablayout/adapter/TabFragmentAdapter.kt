package com.jz.scaffold.tablayout.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Each tab's page as its configuration makes it. */
class TabFragmentAdapter(activity: FragmentActivity) : AbstractTabFragmentAdapter(activity) {
    override fun createFragment(position: Int): Fragment = dataList[position].fragmentCreator()
}
