/*
 * Reports analytics for a work detail page by observing a Lifecycle. Nothing is reported until
 * setPid supplies a non-zero pid. On resume, a visit mark is sent once. When mySelf is false,
 * resume also schedules view marks at 20 s and 30 s, plus a 9 s integral-task report that depends
 * on a fetched config. Pause invalidates pending timers through the generation counters, then
 * after 2 s sends close_page if the page has been left. The companion currentPid is shared by all
 * trackers.
 */
package com.torlanex.workimpl.ui.workdetail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.log.LogProxy
import com.jz.basic.network.ApiManager
import com.jz.common.AppGlobal
import com.jz.common.postDelay
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.getVersionName
import com.jz.scaffold.extension.checkResponseAndUnpack
import com.jz.scaffold.extension.subscribeIo

import io.reactivex.disposables.Disposable

class FindWorkDetailTracker(val lifecycle: Lifecycle) : LifecycleObserver {

    /**
     * Zero means unset, and only the first non-zero value is accepted.
     */
    private var pid: Int = 0

    // 初始化上一页
    private var forwardPage: String = MarkCompatUtil.getForwardPage()

    private var startTime = 0L
    private var isPageMarked = false

    private var mySelf: Boolean = true
    private var disposable: Disposable? = null
    private var loadedScan8Config = false
    private var workDetailTrack = false
    private var workDetailTrack20 = false
    private var workDetailTrack30 = false
    private var workDetailScan8 = false
    /**
     * Generation counters. Each posted runnable captures ++counter, and onPause bumps it, so only
     * the latest unpaused runnable fires. Example: resume makes flag20 1 and pause makes it 2, so
     * that runnable skips.
     */
    private var flag20 = 0
    private var flag30 = 0
    private var flagScan8 = 0

    init {
        lifecycle.addObserver(this)
    }

    companion object {
        @set:JvmName("updateCurrentPid")
        var currentPid = 0L

        /** The detail page's pid of the moment (a tracker reports only while its pid is shown). */
        fun setCurrentPid(pid: Long) {
            currentPid = pid
        }
    }

    fun setPid(pid: Int, mySelf: Boolean) {
        // Later calls are ignored, so mySelf stays fixed too.
        if (this.pid != 0) return
        this.mySelf = mySelf
        this.pid = pid
        // Called directly because ON_RESUME may have passed before the pid was known.
        onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (pid == 0) return
        // isPageMarked stays true until close_page is sent, so repeated resumes don't duplicate
        // the visit.
        if (!isPageMarked) {
            startTime = System.currentTimeMillis()
            AppMarKEventUtil.initialize().visitPageWorkDetail(pid, forwardPage)
            isPageMarked = true
        }

        // When mySelf is true, only the visit and close marks are sent.
        if (mySelf) return
        if (!loadedScan8Config) {
            disposable?.dispose()
            disposable = ApiManager.getAnnotationApiService(MApiOfWork::class.java).getIntegralTaskConfig().subscribeIo().checkResponseAndUnpack()
                .doOnNext {
                    // active_version is a semicolon list matched against the app's version name.
                    // Example: "1.2;1.3" with app 1.3 yields "1.3".
                    val version = it.active_version.split(";")
                        .firstOrNull { version ->
                            version == AppGlobal.instance.application.getVersionName()
                        }
                    // An empty list enables every version. Otherwise, setting workDetailScan8
                    // stops the 9 s timer from ever starting.
                    if (it.status == 1 && (it.active_version.isEmpty() || version != null)) {
                        scan8CountDown()
                    } else {
                        workDetailScan8 = true
                    }
                }.doOnError {
                    workDetailScan8 = true
                }.doFinally {
                    // doFinally runs after success or error, so the config is fetched only once
                    // per tracker.
                    loadedScan8Config = true
                    workDetailTrack()
                    pushNewcomerWelfareMsg()
                }.subscribe()
        } else {
            scan8CountDown()
        }
        if (!workDetailTrack20) {
            postDelay(20000, object : Runnable {
                // Captures the generation current at scheduling time.
                private val flag = ++flag20
                override fun run() {
                    if (!workDetailTrack20 && flag == flag20) {
                        workDetailTrack20 = true
                        AppMarKEventUtil.initialize().viewPage("/recruit/info/detail", 20000L, pid)
                    }
                }
            })
        }
        if (!workDetailTrack30) {
            postDelay(30000, object : Runnable {
                private val flag = ++flag30
                override fun run() {
                    if (!workDetailTrack30 && flag == flag30) {
                        workDetailTrack30 = true
                        AppMarKEventUtil.initialize().viewPage("/recruit/info/detail", 30000L, pid)
                    }
                }
            })
        }
    }

    private fun pushNewcomerWelfareMsg() {
    }

    private fun scan8CountDown() {
        // Once workDetailScan8 is true, whether reported or disabled, no timer is posted.
        if (!workDetailScan8) {
            postDelay(9000, object : Runnable {
                private var flag = ++flagScan8
                override fun run() {
                    if (!workDetailScan8 && flag == flagScan8) {
                        workDetailScan8 = true
                        LogProxy.instance().d("work_detail", "scan for 8 seconds")
                        // The empty error handler drops report failures.
                        CommonRepository.reportIntegralTaskStatus(1).subscribe({}, {})
                    }
                }
            })
        }
    }

    private fun workDetailTrack() {
        // The zero-duration view mark is scheduled at most once, 500 ms after the config request
        // ends.
        if (!workDetailTrack) {
            workDetailTrack = true
            postDelay(500) { AppMarKEventUtil.initialize().viewPage("/recruit/info/detail", 0L, pid) }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        flag20++
        flag30++
        flagScan8++
        // 延迟 2s 后再判断是否已离开详情页，离开则上报 close_page
        postDelay(2000) {
            // && binds tighter than ||, so this reads ((pid set and differs from currentPid) or
            // page changed) and isPageMarked.
            if ((pid != 0 && pid.toLong() != currentPid || MarkCompatUtil.getMarKatPage() != "/recruit/info/detail")
                && isPageMarked) runCatching {
                // Clearing lets the next onResume record a new visit and restart startTime.
                isPageMarked = false
                val map = MeerkatMap()
                    .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                    .append("page", "/recruit/info/detail")
                    .append("pid", pid)
                    .append("forward", forwardPage)
                    .append("duration", System.currentTimeMillis() - startTime)
                AppMarKEventUtil.initialize().generalMarkEventInstant("close_page", map)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancels the config request if it is still running.
        disposable?.dispose()
    }

}
