/*
 * Declares the Retrofit interface for the two tracking endpoints. Each suspend POST sends no body
 * and returns its payload wrapped in JavaNetEntity.
 */
package com.daltato.pointer.sls.service

import com.daltato.data.net.daltato.JavaNetEntity
import com.daltato.pointer.sls.entity.AccessConfig
import com.daltato.pointer.sls.entity.LogServiceConfig

import retrofit2.http.POST

interface SLSLogService {

    /**
     * 获取埋点初始化配置
     */
    @POST(value = "/eventreport/v1/event/getSdkConfig")
    suspend fun getSdkConfig(): JavaNetEntity<LogServiceConfig>

    /**
     * 获取SDK的Sts临时授权码
     */
    @POST(value = "/eventreport/v1/event/getSdkSts")
    suspend fun getSdkSts(): JavaNetEntity<AccessConfig>
}
