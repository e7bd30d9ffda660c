package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** One choice of a company enumeration (category or industry). */
data class CompanyEnumInfo(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
)

/** The company sizes/categories a company can have (service/user/company/category/enums). */
data class CompanyCategoryEnumsBean(
    @SerializedName("info_list")
    val infoList: List<CompanyEnumInfo>? = null,
)

/** The industries a company can be in (service/user/company/industry/enums). */
data class CompanyIndustryEnumsBean(
    @SerializedName("info_list")
    val infoList: List<CompanyEnumInfo>? = null,
)
