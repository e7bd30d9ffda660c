/*
 * Hands the selected cities to the home fragment's view model as a new mutable list, so a null
 * result becomes an empty one.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import com.jz.common.city.bean.CityDataBean

/**
 * @describe : 城市选择结果回调, 为空时设置空列表
 */
internal class SelectedCityListCallback(private val fragment: FindWorkHomeFragment) : (List<CityDataBean>?) -> Unit {
    override fun invoke(selectedCityList: List<CityDataBean>?) {
        fragment.mViewModel.setSelectCityDataList((selectedCityList ?: emptyList()).toMutableList())
    }
}
