/*
 * Sets up tracking at startup. It keeps the init entity and wires activity lifecycle, crash,
 * utility and page-change callbacks to one shared page-leave handler. It then loads device info
 * and the user id, uuid and name into the presets. Until registerPointer runs, getAppContext
 * returns null.
 */
package com.daltato.pointer.function

import android.app.Application
import android.content.Context
import com.daltato.pointer.callback.ActivityPageLeaveCallbacks
import com.daltato.pointer.callback.PointerActivityLifecycleCallbacks
import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.error.PointerExceptionHandler
import com.daltato.pointer.function.system.PointerPreseter
import com.daltato.pointer.utils.PointerDataUtils
import com.daltato.pointer.utils.PointerUtils
import com.daltato.pointer.volcengine.autotrack.VolcanoLifecycleChanger
import kotlin.LazyThreadSafetyMode

/**
 * 描述：埋点初始化注册
 */
class PointerRegister private constructor() {
    companion object {
        val instance: PointerRegister by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerRegister()
        }
    }

    private var pointInitEntity: PointInitEntity? = null

    /**
     * 注册适配器
     */
    fun registerPointer(initEntity: PointInitEntity) {
        // Stored first because registerLifecycle and dataInit read the application from this
        // field, not from the argument.
        pointInitEntity = initEntity
        //注册生命周期
        registerLifecycle()
        //初始化参数配置
        dataInit(initEntity.userId, initEntity.uuid, initEntity.userName)
    }

    /**
     * 注册活动生命周期
     */
    private fun registerLifecycle() {
        val activityCallbacks = PointerActivityLifecycleCallbacks()
        // With no application, no activity callbacks are registered, yet the page-leave handler
        // below is still attached to the crash handler and utilities.
        pointInitEntity?.application?.registerActivityLifecycleCallbacks(activityCallbacks)
        //注册page_leave监听回调
        val pageLeave = ActivityPageLeaveCallbacks()
        // One pageLeave object takes activity events, crash notices, PointerUtils callbacks and
        // fragment resumes, so all four sources reach the same instance.
        activityCallbacks.addActivityLifecycleCallbacks(pageLeave)
        //注册app崩溃事件
        PointerExceptionHandler.instance.addExceptionListener(pageLeave)
        PointerUtils.instance.register(pageLeave)
        // a page change inside an activity (VolcanoLifecycleChanger.fragmentOnResume) replays its resume here
        VolcanoLifecycleChanger.volcanoLifeCallback = pageLeave

        // Crash capture is switched on only after pageLeave has been added as a listener.
        PointerExceptionHandler.instance.enableAppCrash()
    }

    /**
     * 初始化参数配置
     */
    private fun dataInit(userId: String, uuid: String, userName: String) {
        //初始化设备信息
        pointInitEntity?.application?.let {
            // Device info is skipped when the entity has no application, but the user fields below
            // are still set.
            PointerDataUtils.initDeviceInfo(it)
        }
        //初始化用户ID
        PointerPreseter.instance.initUserID(userId)
        //初始化uuid
        PointerPreseter.instance.initUuid(uuid)
        //初始化用户名
        PointerPreseter.instance.initUserName(userName)
    }

    fun getAppContext():Context?{
        return pointInitEntity?.application
    }
}
