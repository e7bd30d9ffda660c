/*
 * Wraps Umeng analytics and crash setup, plus launch and page timing. setLogEnabled and preInit
 * run before init. init configures crash collection, starts the SDK, switches page collection to
 * manual and records version info. Each trace method marks the start (true) or end (false) of an
 * Application or Activity lifecycle stage for LaunchManager. A Before call therefore belongs at
 * the top of its callback, and an After call at its end.
 */
package com.daltato.statistics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.efs.sdk.launch.LaunchManager
import com.uc.crashsdk.export.CrashApi
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash

object StatisticsHelper {

    fun setLogEnabled(enable: Boolean) {
        UMConfigure.setLogEnabled(enable)
    }

    fun preInit(context: Context, channel: String, appKey: String?) {
        UMConfigure.preInit(context, appKey, channel)
    }

    fun init(
        context: Context,
        channel: String,
        versionName: String,
        versionCode: String,
        buildType: String,
        appKey: String,
        appSecret: String,
        isKillProcessAfterCrash: Boolean
    ) {
        // This setting and the crash bundle below are both applied before UMConfigure.init starts
        // the SDK.
        UMCrash.enableKillProcessAfterCrash(isKillProcessAfterCrash)
        val bundle = Bundle()
        bundle.putBoolean("enableJavaLog", true) //决定是否收集Java错误日志
        bundle.putBoolean("enableNativeLog", true) //决定是否收集Native错误日志
        bundle.putBoolean("enableUnexpLog", true) //决定是否收集卡死捕获日志
        bundle.putBoolean("enableANRLog", true) //决定是否收集ANR日志
        bundle.putBoolean("enablePaLog", true) //决定是否收集性能分析日志
        bundle.putBoolean("enableLaunchLog", true) //决定是否收集启动分析日志
        bundle.putBoolean("enableMemLog", true) //决定是否收集内存分析日志
        bundle.putBoolean("enablePageLog", true) //决定是否收集页面采集
        UMCrash.initConfig(bundle)

        UMConfigure.init(
            context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, appSecret
        )
        // Every init call ends with page statistics in manual mode.
        setPageCollectionMode()

        val customInfo = Bundle()
        customInfo.putBoolean("mCallNativeDefaultHandler", true)
        CrashApi.getInstance().updateCustomInfo(customInfo)

        // Version name, build type and version code are attached to crash reports after the SDK
        // has started.
        UMCrash.setAppVersion(versionName, buildType, versionCode)
    }

    fun setUserId(userId: String) {
        // Later analytics events are tied to this user id.
        MobclickAgent.onProfileSignIn(userId)
    }

    fun setPageCollectionMode() {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    }

    fun appTraceAttachBaseContextBefore(app: Application) {
        LaunchManager.onTraceApp(app, "app_attachBaseContext", true)
    }

    fun appTraceAttachBaseContextAfter(app: Application) {
        LaunchManager.onTraceApp(app, "app_attachBaseContext", false)
    }

    fun appTraceOnCreateAfter(app: Application) {
        LaunchManager.onTraceApp(app, "app_onCreate", false)
    }

    fun activityTraceOnCreateBefore(activity: Activity) {
        LaunchManager.onTracePage(activity, "page_onCreate", true)
    }

    fun activityTraceOnRestartBefore(activity: Activity) {
        // The stage name is spelled "page_onReStart" as it stands, and LaunchManager receives it
        // in exactly that form.
        LaunchManager.onTracePage(activity, "page_onReStart", true)
    }


    fun activityTraceOnStartBefore(activity: Activity) {
        LaunchManager.onTracePage(activity, "page_onStart", true)
    }


    fun activityTraceOnResumeAfter(activity: Activity) {
        LaunchManager.onTracePage(activity, "page_onResume", false)
    }

    fun activityTraceOnStopBefore(activity: Activity) {
        LaunchManager.onTracePage(activity, "page_onStop", true)
    }

    fun apmTracePageBegin(activity: Activity, key: String) {
    }

    fun apmTracePageEnd(activity: Activity, key: String) {
    }
}
