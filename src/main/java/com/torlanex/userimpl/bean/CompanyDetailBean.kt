package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/**
 * A company's details (service/user/company/detail/{id}): its photos by kind and the review of
 * its fields. [checkingFields] are under review, [checkFailedFields] were refused; each names a
 * field the way the backend shows it (e.g. "企业简称").
 */
data class CompanyDetailBean(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("short_form")
    val shortForm: String? = null,
    @SerializedName("category_id")
    val categoryId: Long? = null,
    @SerializedName("industry_ids")
    val industryIds: List<Long>? = null,
    @SerializedName("else_imgs")
    val elseImgs: List<String>? = null,
    @SerializedName("working_environment_imgs")
    val workingEnvironmentImgs: List<String>? = null,
    @SerializedName("team_atmosphere_imgs")
    val teamAtmosphereImgs: List<String>? = null,
    @SerializedName("accommodation_conditions_imgs")
    val accommodationConditionsImgs: List<String>? = null,
    @SerializedName("checking_fields")
    val checkingFields: List<String>? = null,
    @SerializedName("check_failed_fields")
    val checkFailedFields: List<String>? = null,
    /** Whether the mine page animates the company entry. */
    @SerializedName("is_display_enterprise_amin")
    val isDisplayEnterpriseAmin: Boolean? = null,
) {
    companion object {
        /** "" when nothing was refused, else a line naming the refused fields. */
        @JvmStatic
        fun getCheckFailedResultDesc(bean: CompanyDetailBean?): String {
            val fields = bean?.checkFailedFields?.filter { it.isNotEmpty() }
            if (fields.isNullOrEmpty()) return ""
            return "您上传的" + fields.joinToString("、") + "未通过平台审核，请重新上传"
        }

        /** "" when nothing is under review, else a line naming the fields under review. */
        @JvmStatic
        fun getCheckingResultDesc(bean: CompanyDetailBean?): String {
            val fields = bean?.checkingFields?.filter { it.isNotEmpty() }
            if (fields.isNullOrEmpty()) return ""
            return "您上传的" + fields.joinToString("、") + "正在平台审核中"
        }
    }
}
