package com.jz.common.keel.model.dto

import com.google.gson.annotations.SerializedName

/** The backend's dynamic functions of a page (service/system/dynamic-func): the mine page's groups. */
class DynamicFuncDto {
    @SerializedName("dynamic_fun_group_of_mine")
    var dynamicFunGroupOfMine: DynamicFuncGroupsOfMineDto? = null
}

/** The mine page's function groups as the backend sends them (no caller reads into them yet). */
class DynamicFuncGroupsOfMineDto
