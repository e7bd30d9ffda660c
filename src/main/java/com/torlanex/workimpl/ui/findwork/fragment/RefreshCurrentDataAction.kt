/*
 * Asks the home fragment's view model to refresh the page currently shown in its pager.
 */
package com.torlanex.workimpl.ui.findwork.fragment

/**
 * @describe : 刷新当前数据
 */
class RefreshCurrentDataAction(private val fragment: FindWorkHomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.mViewModel.refreshCurrentData(fragment.mViewBinding.viewPager.currentItem)
    }
}
