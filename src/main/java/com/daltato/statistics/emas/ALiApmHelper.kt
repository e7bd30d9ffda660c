/*
 * Sets up Alibaba EMAS APM with crash, memory, remote-log and performance components, and tags
 * reports with the signed-in user. Every method returns at once unless AppRuntimeUtils.isDebug()
 * is true, so in other builds Apm is never called. preInit has to run before init, because
 * Apm.start depends on the options given to Apm.preStart.
 */
package com.daltato.statistics.emas

import android.app.Application
import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent
import com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent
import com.aliyun.emas.apm.performance.ApmPerformanceComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent
import com.daltato.utils.system.AppRuntimeUtils

object ALiApmHelper {

    fun preInit(
        application: Application, appKey: String, appSecret: String,
        appRsaSecret: String, channel: String?
    ) {
        if (!AppRuntimeUtils.isDebug()) {
            return
        }
        Apm.preStart(
            ApmOptions.Builder()
                .setApplication(application)
                .setAppKey(appKey)
                .setAppSecret(appSecret)
                .setAppRsaSecret(appRsaSecret)
                .addComponent(ApmCrashAnalysisComponent::class.java) //形如，添加崩溃组件信息
                .addComponent(ApmMemMonitorComponent::class.java) //形如，添加mem组件信息
                .addComponent(ApmRemoteLogComponent::class.java) //形如，添加remoteLog组件信息
                .setChannel(channel ?: "dev")
                .openDebug(true)
                .addComponent(ApmPerformanceComponent::class.java)
                .build()
        );
    }

    fun init() {
        if (!AppRuntimeUtils.isDebug()) {
            return
        }
        Apm.start()
    }

    fun login(userId: String?) {
        if (!AppRuntimeUtils.isDebug()) {
            return
        }
        // A null userId is passed through unchanged, which has the same effect as logout.
        Apm.setUserId(userId)
    }

    fun logout() {
        if (!AppRuntimeUtils.isDebug()) {
            return
        }
        // Setting the user id to null detaches later reports from the user who signed out.
        Apm.setUserId(null)
    }
}
