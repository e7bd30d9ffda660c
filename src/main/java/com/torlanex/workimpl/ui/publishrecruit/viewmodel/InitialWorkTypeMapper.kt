/*
 * Applies a saved recruitment result to the view model and returns its work-type properties. When
 * invoked, it posts the result to the view model's cache, copies any saved address into a new
 * address bean that becomes oldAddress and is posted to address, then parses the properties JSON
 * with Gson. The Int argument is ignored, so the output depends only on the constructor values.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.jz.common.bean.RxBusAddressBean
import com.jz.scaffold.extension.ifNullOrEmpty

internal class InitialWorkTypeMapper(
    private val type: Int,
    private val result: PublishRecruitmentResult?,
    private val viewModel: EnterpriseRecruitViewModel
) : (Int) -> List<WorkTypeProperties> {
    override fun invoke(ignored: Int) = run {
        val saveResult = if (type == 1 && result != null && (result.work_info?.status == 7)) {
            result
        } else {
            result
        }
        if (saveResult != null) {
            // Nothing is posted for a null result, so the cache keeps its earlier value.
            viewModel.cache.postValue(saveResult)
        }
        if (saveResult != null && saveResult.work_info != null) {
            val addressInfo = saveResult.work_info!!.address_info
            if (addressInfo != null) {
                val address = RxBusAddressBean()
                address.province = addressInfo.province_name
                address.provinceCode = addressInfo.province_no
                address.cityCode = addressInfo.city_no
                address.cityName = addressInfo.city_name
                address.snippet = addressInfo.detail_address
                address.adName = addressInfo.adName
                address.adCode = addressInfo.adCode
                address.latitude = addressInfo.latitude
                address.longitude = addressInfo.longitude
                // oldAddress keeps this loaded address while the address LiveData carries it to
                // observers.
                viewModel.oldAddress = address
                viewModel.address.postValue(address)
            }
        }
        val properties = saveResult?.work_info?.work_type_properties?.ifNullOrEmpty("[]")
        val workTypeProperties = properties?.let {
            Gson().fromJson<List<WorkTypeProperties>>(it, object :
                TypeToken<List<WorkTypeProperties>>() {}.type)
        }
        // A missing work_info or property string gives an empty list instead of null.
        workTypeProperties ?: emptyList()

    }
}
