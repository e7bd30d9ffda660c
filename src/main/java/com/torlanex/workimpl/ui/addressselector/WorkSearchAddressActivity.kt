/*
 * Sets up the page from the intent extra and the last GPS location, then gives the search view a
 * callback that turns the picked place into a RxBusAddressBean. answer looks for a district code
 * by matching the place's district name against the picked city's children in the city data. It
 * then sends the result both as the activity result and on RxBus, and finishes the page.
 */
package com.torlanex.workimpl.ui.addressselector

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.compat.util.RxBus
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivitySearchAddressBinding

/**
 * The address page: a place searched in a city ([WorkSearchAddressView]). It opens on the city of the
 * place it is given ("city_data", a [RxBusAddressBean]), else the phone's located city; the place
 * picked goes back as a [RxBusAddressBean] under "city_data" (RESULT_OK) and on RxBus, where the
 * publishing forms read it. Cancelling the search closes it.
 */
@Route(path = "/common/address/new_select")
class WorkSearchAddressActivity : AppCompatActivity() {

    /**
     * Inflated on first use, in onCreate, without locking.
     */
    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { WorkActivitySearchAddressBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.navbarView.setOnNavbarLeftClickListener { finish() }
        // If the extra is missing or of another type, preset is null and every field falls back to
        // the located values.
        val preset = intent.getSerializableExtra(CommonARouterNavigationUtils.EXTRA_CITY_DATA) as? RxBusAddressBean
        val located = CommonLocationInfoUtil.getLocationInfoFromGps()
        val view = mViewBinding.searchAddressView
        // The city name and the city code fall back one by one: a preset with a name but an empty
        // code shows the preset's name with the located city's code. The position flag defaults to
        // 0.
        view.setData(
            preset?.usePosition ?: 0, located.latitude, located.longitude,
            preset?.cityName?.takeIf { it.isNotEmpty() } ?: located.cityName,
            preset?.cityCode?.takeIf { it.isNotEmpty() } ?: located.cityCode,
        ) { cityCode, place -> answer(cityCode, place) }
        // The isFinishing check stops a second finish while one is already under way.
        view.setSelectorCityCallback { if (!isFinishing) finish() }
        view.findViewById<CommonSearchEditTextContainer>(R.id.search_address_container).let { view.setOuterEditTextView(it.editText) }
        view.show()
    }

    private fun answer(cityCode: String, place: SearchAddressBean) {
        // The district is the child of the picked city whose name or full name equals the place's
        // adName. If the city code is unknown or no child matches, district is null.
        val district = CityDataRepo.getCityByCityCode(cityCode)?.let { city ->
            NewCityDataRepo.getOriginalCityData()
                ?.firstOrNull { it.parentCode == city.code && (it.name == place.adName || it.fullName == place.adName) }
        }
        // With no matched district, adCode falls back to the city code. A place without a position
        // gets 0.0 for both coordinates, and the province code is looked up from the province
        // name.
        val address = RxBusAddressBean(
            province = place.provinceName, provinceCode = place.provinceName?.let { CityDataRepo.getCityCode(it) },
            cityName = place.cityName, cityCode = cityCode, adName = place.adName, adCode = district?.code ?: cityCode,
            snippet = place.title, latitude = place.latLonPoint?.latitude ?: 0.0, longitude = place.latLonPoint?.longitude ?: 0.0,
        ).apply { street = place.address }
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, Intent().putExtra(CommonARouterNavigationUtils.EXTRA_CITY_DATA, address))
        RxBus.getDefault().post(address)
        finish()
    }
}
