/*
 * Holds one value-package offer that Gson reads from JSON, with each snake_case key mapped to a
 * property through @SerializedName.
 */
package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

data class EconomicalPackages(
    /**
     * 超值套餐名称
     */
    @SerializedName("show_name")
    val showName: String? = null,
    /**
     * 原价
     */
    @SerializedName("original_price")
    val originalPrice: Float? = 0F,
    /**
     * 现价
     */
    @SerializedName("actual_price")
    val actualPrice: Float = 0F,
    /**
     * 有效期/天
     */
    @SerializedName("equity_days")
    val equityDays: Int = 0,
    /**
     * 对卡的次数
     */
    @SerializedName("equity_call_times")
    val equityCallTimes: Int? = null,
    /**
     * 每日通话时限/分钟
     */
    @SerializedName("equity_call_times_per_day")
    val equityCallTimesPerDay: Int? = null,
    /**
     * 角标
     */
    @SerializedName("subscript")
    val subscript: String? = null,
)
