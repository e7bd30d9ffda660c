/*
 * Reads a recruitment result's work_info. It copies address_info into an RxBusAddressBean stored
 * on the manager, then parses the work_type_properties JSON string into a list of
 * WorkTypeProperties. The Int argument is never used.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.jz.common.bean.RxBusAddressBean
import com.jz.scaffold.extension.ifNullOrEmpty

/**
 * 企业发布招聘： 解析 [PublishRecruitmentResult.work_info] 把 json 转化为 list<[WorkTypeProperties]>
 *
 * 注意： 与 [WorkLabelsChecker] 不同在于： 提供 [WorkTypeProperties] ，并负责设置 [EnterprisePublishRecruitManager.address] 值
 */
internal class WorkTypePropertiesProvider(
    private val result: PublishRecruitmentResult,
    private val manager: EnterprisePublishRecruitManager
) : (Int) -> List<WorkTypeProperties> {
    override fun invoke(ignored: Int): List<WorkTypeProperties> {
        // When address_info is null, the manager's address is left as it was rather than cleared.
        result.work_info?.address_info?.let {
            val bean = RxBusAddressBean().apply {
                province = it.province_name
                provinceCode = it.province_no
                cityCode = it.city_no
                cityName = it.city_name
                snippet = it.detail_address // snippet 存放的是详细地址
                adName = it.adName
                latitude = it.latitude
                longitude = it.longitude
            }
            manager.address = bean
        }

        // A missing work_info or a null parse result gives an empty list. The anonymous TypeToken
        // subclass keeps the generic List<WorkTypeProperties> type that Gson needs in order to
        // build typed elements.
        return result.work_info?.work_type_properties?.ifNullOrEmpty("[]")
            ?.let { Gson().fromJson<List<WorkTypeProperties>>(it, object : TypeToken<List<WorkTypeProperties>>() {}.type) }
            ?: emptyList()
    }
}
