/*
 * Forwards both suspend requests to an SLSLogRds that is created lazily on the first call.
 */
package com.daltato.pointer.sls.service

internal class SLSLogRepository {

    private val slsLogRds: SLSLogRds by lazy { SLSLogRds() }

    internal suspend fun getSdkConfig() = slsLogRds.getSdkConfig()

    internal suspend fun getSdkSts() = slsLogRds.getSdkSts()
}
