/*
 * Supplies configuration helpers for common event properties, ignore rules and user identity,
 * built from lazily created Volcengine and SLS helpers. The helpers live in one process-wide
 * instance. Each accessor wraps the chosen helper in a new Base*Helper, passing null where a
 * backend is disabled. The Volcengine side is gated by a flag, while the SLS properties helper is
 * always included.
 */
package com.daltato.pointer.factory

import com.daltato.pointer.master.IPointIgnore
import com.daltato.pointer.master.IPointProperties
import com.daltato.pointer.master.IUserEventer
import com.daltato.pointer.master.base.BasePointIgnoreHelper
import com.daltato.pointer.master.base.BasePointPropertiesHelper
import com.daltato.pointer.master.base.BasePointUserHelper
import com.daltato.pointer.sls.SLSLogSettingHelper
import com.daltato.pointer.volcengine.VolcengineSettingHelper
import com.daltato.pointer.volcengine.VolcengineUserHelper

class PointerApiSetting private constructor() {
    /**
     * 火山统计实例
     */
    private val pointerApiVolcengine: VolcengineSettingHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        VolcengineSettingHelper()
    }

    /**
     * 火山用户实例
     */
    private val userApiVolcengine: VolcengineUserHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Kept apart from the setting helper so that user operations go through their own
        // Volcengine object.
        VolcengineUserHelper()
    }


    /**
     * 阿里SLS-log统计实例
     */
    private val pointerApiSLSLog: SLSLogSettingHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SLSLogSettingHelper()
    }

    /**
     * 获取填写的功能接口
     */
    fun propertiesFindAll(): IPointProperties {
        // The explicit true matters here. propertiesFind defaults to false, so calling it with no
        // argument yields a helper whose backend is null.
        return propertiesFind(volcengineEnable = true)
    }

    /**
     * 获取填写的功能接口
     */
    fun propertiesFind(volcengineEnable: Boolean? = false): IPointProperties {
        return BasePointPropertiesHelper(
            if (volcengineEnable == true) pointerApiVolcengine else null
        )
    }

    /**
     * Has no flag and always wraps the SLS helper, which creates it on first call.
     */
    fun propertiesFindSLS(): IPointProperties {
        return BasePointPropertiesHelper(
            pointerApiSLSLog
        )
    }

    /**
     * 获取填写的功能接口
     */
    fun ignoreFindAll(): IPointIgnore {
        return ignoreFind(volcengineEnable = true)
    }

    /**
     * 获取填写的功能接口
     */
    fun ignoreFind(volcengineEnable: Boolean? = false): IPointIgnore {
        // Uses the same Volcengine setting helper as propertiesFind, so property and ignore
        // settings share one backend object. A null or false flag gives a helper with a null
        // backend.
        return BasePointIgnoreHelper(
            if (volcengineEnable == true) pointerApiVolcengine else null
        )
    }

    /**
     * 用户操作接口
     */
    fun userApiFindAll(): IUserEventer {
        return userApiFind(volcengineEnable = true)
    }

    /**
     * 获取自定义事件
     * @param volcengineEnable
     */
    fun userApiFind(volcengineEnable: Boolean? = false): IUserEventer {
        // Wraps userApiVolcengine, not the setting helper, and likewise defaults to no backend
        // when no flag is passed.
        return BasePointUserHelper(
            if (volcengineEnable == true) userApiVolcengine else null
        )
    }

    companion object {

        /**
         * The synchronized lazy builds this single instance once, and with it the lazy helpers it
         * owns.
         */
        val instance: PointerApiSetting by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerApiSetting()
        }
    }
}
