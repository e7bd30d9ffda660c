package com.jz.common.city.stragety

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.tagflow.TagFlowLayout
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One way of picking places in a city selector view (single or several, by the settings' source):
 * the view binds its lists, tag flow and search box to it and hands it the city table.
 */
interface ISelectorMode {
    /** The mode's name ("single" picks one place). */
    fun sourceName(): String
    fun onDetachedFromWindow()
    fun initParamsConfig(citySelectorParams: CitySelectorParams?)
    fun setAllCityDataList(cityDataList: MutableList<CityDataBean>)
    fun getAllCityDataList(): CopyOnWriteArrayList<CityDataBean>
    fun bindParentView(parentView: View)
    fun bindTagFlowView(tagFlowView: TagFlowLayout?)
    fun bindSearchCityView(searchCityView: CommonSearchEditTextContainer?, searchCityRv: RecyclerView?)
    fun bindProvinceRv(provinceRv: RecyclerView?)
    fun bindCityRv(cityRv: RecyclerView?)
    fun bindDistrictRv(districtRv: RecyclerView?)
    fun addOnCitySelectorListener(citySelectorListener: ICitySelectorListener?)
    fun clearAllSelectedCityData()
    fun initCitySelectorData()
    /** Hands the picks back when the page is left with back. */
    fun getBackPressedCityData()
    /** Hands the picks back ("确定" of several). */
    fun getMultipleSelectorCityData()
    /** The located place (its city's and its own code). */
    fun locateCallback(parentCityCode: String, cityCode: String)
    fun showVoiceRecognizerDialog()
}
