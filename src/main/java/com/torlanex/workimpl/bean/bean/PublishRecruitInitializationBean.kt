package com.torlanex.workimpl.bean.bean

import com.jz.common.bean.RxBusAddressBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/**
 * What the publish page starts filled with: the form (type 1 architecture, 2 enterprise), the
 * employment type, the work types (level 2 and 3), the address, and which picker to open at once
 * (launch 1 work type, 2 address).
 */
data class PublishRecruitInitializationBean(
    val type: Int = 1,
    val employmentType: Int = 1,
    val level2s: ArrayList<WorkTypeDto> = arrayListOf(),
    val level3s: ArrayList<WorkTypeDto> = arrayListOf(),
    val address: RxBusAddressBean? = null,
    val launch: Int? = null,
) : Serializable {
    /** The form to open: 1 architecture, else enterprise. */
    val recruitType: Int get() = type
}
