package com.torlanex.workimpl.bean.publishrecruit

import com.jz.common.bean.RxBusAddressBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/** An earlier recruitment copied into the publish form: its level-2 and level-3 work types, description and place. */
class HistoryRecruitmentCopyBean(
    val workTypeList: List<WorkTypeDto>,
    val workTagList: List<WorkTypeDto>,
    val description: String?,
    val address: RxBusAddressBean?,
) : Serializable
