/*
 * Exposes the start and open entry points for the Volcengine and SLS log backends. It also gives
 * access to an IALink helper and a call that syncs SLS properties, all held by one process-wide
 * instance. Starter accessors wrap a lazily created backend helper in a new BasePointStarterHelper
 * on each call. aLinkApi returns the one cached helper.
 */
package com.daltato.pointer.factory

import com.daltato.pointer.master.IALink
import com.daltato.pointer.master.IPointStarter
import com.daltato.pointer.master.base.BasePointStarterHelper
import com.daltato.pointer.master.impl.IALinkHelper
import com.daltato.pointer.sls.SLSLogOpenHelper
import com.daltato.pointer.volcengine.VolcengineOpenHelper

/**
 * 埋点Open接口工厂
 */
class PointerApiStarter private constructor() {

    /**
     * 火山统计实例
     */
    private val pointerApiVolcengine: VolcengineOpenHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        VolcengineOpenHelper()
    }


    /**
     * 阿里SLS-log统计实例
     */
    private val pointerApiSLSLog: SLSLogOpenHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SLSLogOpenHelper()
    }

    /**
     * A链路接口
     */
    private val iALink: IALinkHelper by lazy {
        // Kotlin's default lazy mode is also synchronized, so this is initialized once like the
        // other fields.
        IALinkHelper()
    }

    /**
     * 获取填写的功能接口
     */
    fun apiFindAll(): IPointStarter {
        return apiFind(true)
    }

    /**
     * 获取填写的功能接口
     */
    fun apiFind(volcengineEnable: Boolean? = false): IPointStarter {
        // Without an argument the flag is false and the helper is built with a null backend. Only
        // apiFindAll passes true.
        return BasePointStarterHelper(
            if (volcengineEnable == true) pointerApiVolcengine else null
        )
    }

    /**
     * 获取填写的功能接口
     */
    fun apiFindSLS(): IPointStarter {
        // Always wraps the SLS open helper, with no flag.
        return BasePointStarterHelper(
            pointerApiSLSLog
        )
    }


    /**
     * 功能 同步阿里SLS-Log接口属性到字段库
     */
    fun syncSLSLogProperties() {
        // The sync runs on the Volcengine open helper, not on the SLS helper, and creates the
        // Volcengine helper if it does not yet exist.
        pointerApiVolcengine.syncSLSLogProperties()
    }

    companion object {

        /**
         * 单例对象
         */
        val instance: PointerApiStarter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerApiStarter()
        }
    }

    fun aLinkApi(): IALink {
        // Unlike the starter accessors, this returns the same cached object on every call rather
        // than a new wrapper.
        return iALink
    }

}
