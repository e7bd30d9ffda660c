/*
 * Opens the address manager page through ARouter, seeded with the first previously chosen city. On
 * an OK result it turns the returned address item back into a one-element city list for the
 * caller. Along the way it records the current time through DialogAddressNotUpdate when the city
 * changed. It also saves the find-work or part-time filter info, depending on fromPage.
 */
package com.torlanex.workimpl.ui.findwork.util

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.address.WorkExpectAddress
import com.torlanex.workimpl.ui.findwork.dialog.DialogAddressNotUpdate
import com.torlanex.workimpl.util.worklist.WorkFilterInfoUtil
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.scaffold.extension.navigation

object FindWorkAddressSelectorUtil {


    fun openAddressSelectorPage(
        activity: FragmentActivity?,
        lastCityDataList: List<CityDataBean>?,
        fromPage: Int = 1,
        callBack: (List<CityDataBean>?) -> Unit,
    ) {
        // Only the first entry is used, so a null or empty list sends a null ExpectAddressItem to
        // the page.
        val cityData = lastCityDataList?.firstOrNull()
        val workExpectAddressItem = if (cityData == null) null else WorkExpectAddress.ExpectAddressItem().apply {
            this.cityCode = cityData.code
            this.longitude = cityData.longitude
            this.latitude = cityData.latitude
            this.poiName = cityData.poiName
        }
        ARouter.getInstance().build("/work_impl/work_address_manager")
            .withInt("from_page_key", fromPage)
            .withSerializable("ExpectAddressItem", workExpectAddressItem).navigation(activity) {
                if (it.resultCode == Activity.RESULT_OK) {
                    // A missing or differently typed extra yields null, and getCityData then
                    // receives a null city code.
                    val expectAddressItem = it.data?.getSerializableExtra("ExpectAddressItem") as? WorkExpectAddress.ExpectAddressItem?
                    val cityDataBeanArrayList = NewCityDataRepo.getCityData(expectAddressItem?.cityCode)?.apply {
                        this.longitude = expectAddressItem?.longitude
                        this.latitude = expectAddressItem?.latitude
                        this.poiName = expectAddressItem?.poiName
                    }?.let { listOf(it) }
                    // TextUtils.equals treats two nulls as equal, so the time is saved only when a
                    // returned item's city code differs from the previous first city, e.g. a null
                    // previous list against a returned code.
                    if (expectAddressItem != null && !TextUtils.equals(expectAddressItem.cityCode,
                            lastCityDataList?.firstOrNull()?.code)) {
                        DialogAddressNotUpdate.saveJobAddressUpdateTime(System.currentTimeMillis())
                    }
                    callBack(cityDataBeanArrayList)
                    // Any fromPage other than 1 or 2 saves no filter info after the callback.
                    when (fromPage) {
                        1 -> WorkFilterInfoUtil.saveFindWorkFilterInfoInstant()
                        2 -> WorkFilterInfoUtil.saveFindPartTimeWorkFilterInfoInstant()
                    }
                }
            }
    }
}
