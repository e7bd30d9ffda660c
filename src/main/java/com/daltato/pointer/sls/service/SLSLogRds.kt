/*
 * Issues the two tracking-config POST calls by handing each suspend call to a Retrofit service
 * built through BusinessClient.
 */
package com.daltato.pointer.sls.service

import com.daltato.net.media.BusinessClient

internal class SLSLogRds {

    private val slsLogService: SLSLogService = BusinessClient.createApiService(SLSLogService::class.java)

    /**
     * 获取埋点初始化配置
     */
    internal suspend fun getSdkConfig() = slsLogService.getSdkConfig()

    /**
     * 获取SDK的Sts临时授权码
     */
    internal suspend fun getSdkSts() = slsLogService.getSdkSts()


}
