package com.torlanex.workimpl.ui.interactive

import androidx.lifecycle.ViewModelProvider
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.ui.BasicFragment

/**
 * One tab of the interactions page (new jobs or workers, who viewed me, what I viewed): the tabs
 * share the page's InteractiveViewModel, page their list from 1 and load it the first time the
 * tab shows.
 */
abstract class InteractiveChildFragment : BasicFragment<InteractiveViewModel>() {

    /** The page of the list asked for last (1: a refresh). */
    protected var mPageNum = 1

    /** The user's role when the tab was made (2: recruiter). */
    protected val mUserRole: Int by lazy(LazyThreadSafetyMode.NONE) { UserManager.getUserRole() }

    private var mLoaded = false

    override fun createViewModel(): InteractiveViewModel =
        ViewModelProvider(requireActivity())[InteractiveViewModel::class.java]

    override fun onResume() {
        super.onResume()
        if (!mLoaded) {
            mLoaded = true
            loadData()
        }
    }

    /** Loads the tab's list from its first page. */
    abstract fun loadData()
}
