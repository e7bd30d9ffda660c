/*
 * Hosts the collection page: a ViewPager2 with a FragmentStateAdapter gives one page per entry of
 * mTitles, and TabLayoutMediator labels the tabs from the same array, so page count and tab labels
 * stay in step. The navbar's left button closes the activity.
 */
package com.torlanex.workimpl.ui.collection.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.workimpl.ui.collection.fragment.MyCollectionWorkFragment
import com.torlanex.workimpl.ui.collection.fragment.MyLabourServiceFragment
import com.jz.workimpl.databinding.WorkActivityMyCollectionBinding

/**
 * 我的收藏 (the mine tab's 收藏): the collected recruitments and the collected workers, one tab each.
 */
@Route(path = "/work_impl/my/collection")
class MyCollectionActivity : AppCompatActivity() {

    /**
     * NONE is enough because only the main thread touches it; setContentView in onCreate is its
     * first use.
     */
    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { WorkActivityMyCollectionBinding.inflate(layoutInflater) }

    private val mTitles = arrayOf("招工", "工人")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.navbarView.setOnNavbarLeftClickListener { finish() }
        mViewBinding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = mTitles.size

            // Position 0 is the recruitment fragment and every other position is the worker
            // fragment, so a third title would show a second worker page.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) MyCollectionWorkFragment() else MyLabourServiceFragment()
        }
        // attach() comes after the adapter is set, and the mediator then builds one tab per page
        // with the matching title.
        TabLayoutMediator(mViewBinding.tabLayout, mViewBinding.viewPager) { tab, position ->
            tab.text = mTitles[position]
        }.attach()
    }
}
