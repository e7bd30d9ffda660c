package com.jz.common.keel.net

import com.google.gson.JsonElement
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.common.keel.model.dto.SafetyConfigureDto
import com.jz.scaffold.keel.bean.RespListPack
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The common layer's backend calls (the members its callers in the build use; the others join with
 * their callers).
 */
@BaseUrlDec("https://api.example/")
interface ApiOfCommon {

    /** 安全配置: the block-word dictionary. */
    @get:GET("service/system/safety-configure")
    val safetyConfigure: Observable<RespRoot<SafetyConfigureDto>>

    /** 城市列表: the provinces, each with its cities and their districts (children). */
    @GET(PathOfCommon.ALL_CITY_DATA)
    fun getAllCityData(): Observable<RespRoot<RespListPack<JsonElement>>>
}
