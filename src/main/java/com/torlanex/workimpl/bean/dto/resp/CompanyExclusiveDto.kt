package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/** A company for which a work type is reserved (公司专有工种): the company and the name it gives the work type. */
class CompanyExclusiveDto(
    var id: Long? = null,
    var name: String? = null,
    var companyId: Long? = null,
    var companyName: String? = null,
) : Serializable {
    companion object {
        /** A copy of [other]. */
        @JvmStatic
        fun create(other: CompanyExclusiveDto): CompanyExclusiveDto = CompanyExclusiveDto(other.id, other.name, other.companyId, other.companyName)
    }
}
