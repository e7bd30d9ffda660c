/*
 * Hands out IMaster event submitters backed by lazily created Volcengine and SLS log backends held
 * in one process-wide instance. Each request builds a fresh BasePointerDelegate around whichever
 * shared backends are enabled.
 */
package com.daltato.pointer.factory

import com.daltato.pointer.master.IMaster
import com.daltato.pointer.master.base.BasePointerDelegate
import com.daltato.pointer.sls.IMasterSLSLogImpl
import com.daltato.pointer.volcengine.IMasterVolcengineImpl

/**
 * 埋点接口工厂
 */
class PointerApiFactory private constructor() {
    /**
     * 火山统计实例
     */
    private val pointerApiVolcengine: IMasterVolcengineImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        IMasterVolcengineImpl()
    }


    /**
     * 阿里SLS-log统计实例
     */
    private val pointerApiSLSLog: IMasterSLSLogImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        IMasterSLSLogImpl()
    }

    /**
     * 获取填写的功能接口
     */
    fun apiFindAll(): IMaster {
        // Passes the same flags as apiFindVolcengine, so both return an equivalent Volcengine-only
        // delegate and neither includes SLS.
        return apiFind(volcengineEnable = true)
    }

    /**
     * 获取填写的功能接口
     */
    fun apiFindVolcengine(): IMaster {
        return apiFind(true)
    }

    /**
     * A flag that is false or null leaves that backend out and passes null in its place. Each call
     * allocates a new delegate, but the backend objects are created once and reused.
     */
    fun apiFind(volcengineEnable: Boolean? = true, slsEnable: Boolean? = false): IMaster {
        return BasePointerDelegate(
            if (volcengineEnable == true) pointerApiVolcengine else null
            , if (slsEnable == true) pointerApiSLSLog else null
        )
    }

    companion object {

        val instance: PointerApiFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PointerApiFactory() }

    }
}
