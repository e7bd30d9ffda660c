package com.jz.common.compliance

import com.google.gson.annotations.SerializedName

/**
 * 合规弹窗开关配置 Bean
 */
data class ComplianceSwitchBean(
    @SerializedName("status")
    val status: ComplianceSwitchStatus? = null
)
