package com.torlanex.userimpl.bean.dto

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.torlanex.userimpl.bean.MineBlockFuncCellBean

/**
 * The mine page's function blocks (service/user/self/my-services): benefits ([tools]), the
 * record block ([workDay]) and more functions ([services]); [job_trick] and [work_trick] are
 * tips kept for other pages as they come.
 */
data class BlockFuncGroupDto(
    @SerializedName("tools")
    val tools: List<MineBlockFuncCellBean?>? = null,
    @SerializedName("work_day")
    val workDay: List<MineBlockFuncCellBean?>? = null,
    @SerializedName("services")
    val services: List<MineBlockFuncCellBean?>? = null,
    @SerializedName("job_trick")
    val job_trick: JsonElement? = null,
    @SerializedName("work_trick")
    val work_trick: JsonElement? = null,
)
