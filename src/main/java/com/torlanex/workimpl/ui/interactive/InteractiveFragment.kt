package com.torlanex.workimpl.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentInteractiveBinding

/**
 * The interactions page the message tab hosts (IMessageInWorkService.getInteractiveFragment): the
 * tabs of InteractiveViewModel.getTabLayoutItems (new workers for a recruiter, else new jobs; who
 * viewed me; what I viewed) over their pages, which share the activity's InteractiveViewModel and
 * load when first shown. The message module tells the who-viewed-me count (setChildDotNum), shown
 * after that tab's title.
 */
class InteractiveFragment : BasicFragment<InteractiveViewModel>() {

    private var mViewBinding: WorkFragmentInteractiveBinding? = null
    private var mTabTitles: List<String> = emptyList()
    private var mViewedMeDotNum = 0

    override fun createViewModel(): InteractiveViewModel =
        ViewModelProvider(requireActivity())[InteractiveViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WorkFragmentInteractiveBinding.inflate(inflater, container, false).also { mViewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = mViewBinding ?: return
        mTabTitles = mViewModel.getTabLayoutItems()
        val recruiter = UserManager.getUserRole() == 2
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = mTabTitles.size
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> if (recruiter) InteractiveNewWorkerFragment() else InteractiveNewJobFragment()
                1 -> InteractiveViewedMeFragment()
                else -> InteractiveViewedFragment()
            }
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabTitle(position)
        }.attach()
    }

    override fun onDestroyView() {
        mViewBinding = null
        super.onDestroyView()
    }

    private fun tabTitle(position: Int): String {
        val title = mTabTitles.getOrNull(position) ?: ""
        return if (position == 1 && mViewedMeDotNum > 0) "$title $mViewedMeDotNum" else title
    }

    /**
     * The message module's unread counts: who viewed me (after that tab's title) and the contact
     * records (a page of its own, not a tab here).
     */
    fun setChildDotNum(viewedMeDotNum: Int, contactRecordDotNum: Int) {
        mViewedMeDotNum = viewedMeDotNum
        mViewBinding?.tabLayout?.getTabAt(1)?.text = tabTitle(1)
    }
}
