package com.torlanex.workimpl.bean.publishrecruit

import com.jz.common.bean.RxBusAddressBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/**
 * A publishing form the user left unfinished, kept on the phone (`WorkPublishRecruitUtil.cachePublishRecruitInfo`):
 * its work types (level 2 and the level-3 ones chosen), place, detail, title, enterprise zone
 * (specialId) and full-/part-time choice; the skill certificates when the form kept them.
 */
class CachePublishRecruitInfoBean(
    var level2List: List<WorkTypeDto> = emptyList(),
    var level3List: List<WorkTypeDto> = emptyList(),
    var address: RxBusAddressBean? = null,
    var recruitDetail: String? = null,
    var recruitTitle: String? = null,
    var specialId: Int? = null,
    var jobType: String? = null,
) : Serializable {
    var workSkillData: MutableList<JobSkillCertificateBean> = mutableListOf()
    var selectWorkSkillData: MutableList<JobSkillCertificateBean>? = null
}
