/*
 * Opens the city selector for the home fragment, seeded with its view model's city list, and
 * returns the chosen cities through SelectedCityListCallback.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.ui.findwork.util.FindWorkAddressSelectorUtil

/**
 * @describe : 打开城市选择页面
 */
class OpenAddressSelectorAction(private val fragment: FindWorkHomeFragment) : () -> Unit {
    override fun invoke() {
        FindWorkAddressSelectorUtil.openAddressSelectorPage(fragment.activity, fragment.mViewModel.cityDataList,
            1, SelectedCityListCallback(fragment))
    }
}
