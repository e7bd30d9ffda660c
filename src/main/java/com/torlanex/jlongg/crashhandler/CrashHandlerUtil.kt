/*
 * Reopens the page that was on top when the app crashed and decides whether to reopen it or to
 * swallow a crash. saveLastOpenPageInfo writes the top activity's class name and intent extras as
 * one JSON string under a single DataStore key. restartLastOpenPage reads that string back,
 * rebuilds an Intent and clears the key. onAppRestartSwitch records each crash time and clears the
 * saved page when two crashes fall within 40 seconds. checkFilterStackTraceResult matches a stack
 * trace against a configured list of fragments and keeps the main thread running on a match.
 */
package com.torlanex.jlongg.crashhandler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import androidx.collection.ArrayMap
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.activity.welcome.WelcomeActivity
import com.torlanex.userimpl.ui.login.LoginActivity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.common.AppGlobal
import com.jz.common.mamanger.SetupConfigManager
import java.io.Serializable

/**
 ** @Description: 异常崩溃处理工具类
 */
object CrashHandlerUtil {


    /**
     * 上一次出现异常的时间
     */
    private const val CRASH_TIME = "crashTime"

    /**
     * 重启APP的配置Key
     */
    private const val LAST_OPEN_PAGE_NAME = "lastOpenPageName"

    /**
     * The keys of the extras that were Long, so a small one read back as Int is put as Long again
     */
    private const val LONG_EXTRA_KEYS = "longExtraKeys"

    /**
     * App需要过滤的崩溃方法信息
     */
    private var mAppCrashAriBagConfigInfoList: List<String> ?= null


    /**
     * 保存最后一次出现异常的页面信息
     */
    fun saveLastOpenPageInfo() {
        val currentActivity = AppGlobal.getInstance().topActivityOfStack
        // Welcome, login and main screens are never saved, and any value saved earlier is left as
        // it is.
        if (currentActivity !is WelcomeActivity
            && currentActivity !is LoginActivity
            && currentActivity !is AppMainActivity) {
            val mapParms = ArrayMap<String, Any ?> ()

            val bundle = currentActivity?.intent?.extras
            // Every intent extra is copied into the map and later stored as JSON; JsonProxy reads
            // whole numbers back as Int (Long beyond int range), so the Long keys are kept too.
            bundle?.keySet()?.forEach {
                val value = bundle[it]
                LogProxy.instance().i("CrashHandlerUtil", "key: $it, value: $value")
                mapParms[it] = value
            }
            mapParms[LONG_EXTRA_KEYS] = bundle?.keySet()?.filter { bundle[it] is Long }

            val pageName = currentActivity?.javaClass?.name
           // Ad pages return before anything is written, so the value saved from an earlier page
           // survives.
           if (isAdPage(pageName)) {
               return
           }
            mapParms[LAST_OPEN_PAGE_NAME] = pageName
            DataStoreProxy.instance().putValue(LAST_OPEN_PAGE_NAME, JsonProxy.instance().toJson(mapParms))
        }
    }

    /**
     * 是否广告页面
     */
    private fun isAdPage(className: String?): Boolean {
        return className?.contains("AdWebViewActivity") == true || className?.contains("AdActivity") == true
    }

    /**
     * 重启App
     */
    @JvmStatic
    fun restartLastOpenPage(activity: Activity) {
        try {
            val image = DataStoreProxy.instance().getValue(LAST_OPEN_PAGE_NAME, "")
            if (image.isEmpty()) {
                return
            }

            val map = JsonProxy.instance().fromJson(image, ArrayMap::class.java)

            LogProxy.instance().i("CrashHandlerUtil", "map: $map")

            if (map.isNullOrEmpty()) {
                return
            }

            val pageName = map[LAST_OPEN_PAGE_NAME] as String?
            if (pageName.isNullOrEmpty()) {
                return
            }

            if (isAdPage(pageName)) {
                return
            }

            val intent = Intent()
            // The saved class name is resolved inside this app's own package; if startActivity
            // throws, the catch below clears the saved page.
            intent.setClassName(activity.packageName, pageName)

            val longKeys = map[LONG_EXTRA_KEYS] as List<*>?
            // 排除掉intent中的LAST_OPEN_PAGE_NAME字段
            map.filter { it.key != LAST_OPEN_PAGE_NAME && it.key != LONG_EXTRA_KEYS }.forEach {
                // Values that match none of the cases are dropped.
                when (val value = it.value) {
                    is String -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Int -> {
                        // An extra id = 7L comes back from the JSON as Int 7; because id is in
                        // longKeys, it is put back as 7L, so getLongExtra in the target finds it.
                        if (longKeys?.contains(it.key) == true) intent.putExtra(it.key as String, value.toLong())
                        else intent.putExtra(it.key as String, value)
                    }
                    is Float -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Long -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Double -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Boolean -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Serializable -> {
                        intent.putExtra(it.key as String, value)
                    }
                    is Parcelable -> {
                        intent.putExtra(it.key as String, value)
                    }
                    else -> {}
                }
            }

            activity.startActivity(intent)
            // The entry is cleared only after the launch, so a saved page is reopened at most
            // once.
            DataStoreProxy.instance().putValue(LAST_OPEN_PAGE_NAME, "")

        } catch (e: Exception) {
            // Any failure, from parsing to launch, clears the entry so a bad record is not
            // retried.
            DataStoreProxy.instance().putValue(LAST_OPEN_PAGE_NAME, "")
        }
    }


    /**
     * 获取APP是否重启开关
     *  1. 前后两次崩溃间隔若不大于40s,则不重启
     *  2. 前后两次崩溃间隔若大于40s,则重启
     */
    fun onAppRestartSwitch(): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastTime = DataStoreProxy.instance().getValue(CRASH_TIME, 0L)
        // The current time is stored before the comparison, so each call measures against the
        // previous call. The first call compares with 0 and returns true. Crashes at 70000 and
        // 100000 ms give 30000, which is not over 40000, so the result is false.
        DataStoreProxy.instance().putValue(CRASH_TIME, currentTime)
        val interval = currentTime - lastTime
        val isRestart =  interval > 40 * 1000L
        if (!isRestart) {
            // With the entry cleared, a later restartLastOpenPage returns early, so crashes that
            // come close together do not reopen the same page.
            DataStoreProxy.instance().putValue(LAST_OPEN_PAGE_NAME, "")
        }
        return isRestart
    }


    /**
     * 过滤异常堆栈信息
     */
    fun checkFilterStackTraceResult(context: Context?, stackTraceMsg: String ?): Boolean {
        if (stackTraceMsg.isNullOrEmpty()) {
            return false
        }
        var isFilterResult = false
        try {
            if (mAppCrashAriBagConfigInfoList == null) {
                val appCrashAriBagConfigInfo = SetupConfigManager.getAppCrashAriBagConfigInfo()
                if (appCrashAriBagConfigInfo.isNotEmpty()) {
                    mAppCrashAriBagConfigInfoList = JsonProxy.instance().fromJson(appCrashAriBagConfigInfo, List::class.java) as List<String>?
                }
            }

            // firstOrNull yields the first fragment that the trace contains, and a non-empty
            // fragment means the trace is filtered. Parse or cast errors fall into the empty catch
            // and leave the result false.
            isFilterResult = !mAppCrashAriBagConfigInfoList?.firstOrNull { stackTraceMsg.contains(it) }.isNullOrEmpty()
        } catch (e: Exception) {
        }

        // 命中过滤规则且为主线程时，重新进入消息循环，避免应用退出
        if (isFilterResult && Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread this never returns: Looper.loop resumes message handling, and
            // every Throwable thrown out of it starts the loop again. The return below is reached
            // only off the main thread or when nothing matched.
            while (true) {
                try {
                    Looper.loop()
                } catch (e: Throwable) {
                }
            }
        }
        return isFilterResult
    }
}
