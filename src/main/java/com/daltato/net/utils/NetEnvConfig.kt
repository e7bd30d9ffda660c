/*
 * Holds the app's network environment selection. The host injects a save function and a read
 * function once; setters push a NetEnvType code through the save function and then notify every
 * registered listener, and readers pull the current code back through the read function. Until
 * registerEnvMethod runs, reads yield an empty string and saves only notify listeners.
 * environOperating picks one callback per environment in debug builds and runs the formal callback
 * otherwise.
 */
package com.daltato.net.utils

import com.daltato.utils.system.AppRuntimeUtils

object NetEnvConfig {

    /**
     * Listeners are kept in registration order; a listener added twice is notified twice, and
     * remove drops only one occurrence.
     */
    private val netEnvChangeListenerList = mutableListOf<OnNetEnvChangeListener>()
    private var saveNetEnv: ((String) -> Unit)? = null
    private var getNetEnv: (() -> String)? = null

    /**
     * The injected save function is called before notification, so listeners run after the new
     * code has been handed to it.
     */
    private fun saveEnv(env: String) {
        saveNetEnv?.invoke(env)
        netEnvChangeListenerList.forEach {
            it.onNetEnvChange()
        }
    }

    /**
     * 注入环境切换方法
     * saveNetEnv 保存环境切换
     * getNetEnv 获取环境切换
     */
    fun registerEnvMethod(saveNetEnv: ((String) -> Unit), getNetEnv: (() -> String)) {
        // Only the first registration takes effect; later calls are ignored, including their
        // getter.
        if (NetEnvConfig.saveNetEnv != null) {
            return
        }
        NetEnvConfig.saveNetEnv = saveNetEnv
        NetEnvConfig.getNetEnv = getNetEnv
    }

    /**
     * 接口地址变更监听器
     */
    fun addNetEnvChangeListener(onNetEnvChangeListener: OnNetEnvChangeListener) {
        netEnvChangeListenerList.add(onNetEnvChangeListener)
    }

    fun removeNetEnvChangeListener(onNetEnvChangeListener: OnNetEnvChangeListener) {
        netEnvChangeListenerList.remove(onNetEnvChangeListener)
    }

    /**
     * 环境类型操作
     */
    fun envTypeAction(action: ((envType: String) -> Unit)? = null) {
        // Passes an empty string when no getter has been registered.
        action?.invoke(getNetEnv?.invoke() ?: "")
    }

    /**
     * 环境操作
     */
    @JvmOverloads
    fun environOperating(test: (() -> Unit)? = null,
                         pre: (() -> Unit)? = null,
                         formal: (() -> Unit)? = null,
                         dev: (() -> Unit)? = null,
                         preFormal: (() -> Unit)? = null,
                         testV2: (() -> Unit)? = null,
                         preV2: (() -> Unit)? = null) {
        if (AppRuntimeUtils.isDebug()) {
            when (getNetEnv?.invoke()) {
                NetEnvType.ENV_TEST -> {//测试环境
                    // The elvis runs dev only when test is null, because an invoked callback
                    // yields Unit, which is non-null.
                    test?.invoke() ?: dev?.invoke()
                }
                NetEnvType.ENV_PRE -> {//预生产环境
                    pre?.invoke()
                }
                NetEnvType.ENV_FORMAL -> {//正式环境
                    formal?.invoke()
                }
                NetEnvType.ENV_DEV -> {//开发环境
                    dev?.invoke()
                }
                NetEnvType.ENV_PRE_FORMAL -> {
                    preFormal?.invoke()
                }
                NetEnvType.ENV_TEST_V2 -> {
                    testV2?.invoke() ?: test?.invoke()
                }
                NetEnvType.ENV_PRE_V2 -> {
                    preV2?.invoke() ?: pre?.invoke()
                }
                else -> {
                    // Unknown, custom or empty codes, including the case with no registered
                    // getter, fall back to the test callback.
                    test?.invoke()
                }
            }
        } else {
            // Release builds ignore the stored environment entirely.
            formal?.invoke()
        }
    }

    /**
     * 切换环境为测试
     */
    fun setTest() {
        saveEnv(NetEnvType.ENV_TEST)
    }

    /**
     * 切换环境为预发环境
     */
    fun setPre() {
        saveEnv(NetEnvType.ENV_PRE)
    }

    /**
     * 切换环境为正式环境
     */
    fun setFormal() {
        saveEnv(NetEnvType.ENV_FORMAL)
    }

    /**
     * 切换环境为开发环境
     */
    fun setDev() {
        saveEnv(NetEnvType.ENV_DEV)
    }

    /**
     * 切换环境为预发正式环境
     */
    fun setPreFormal() {
        saveEnv(NetEnvType.ENV_PRE_FORMAL)
    }

    /**
     * 切换环境为测试环境v2
     */
    fun setTestV2() {
        saveEnv(NetEnvType.ENV_TEST_V2)
    }

    /**
     * 切换环境为预发环境V2
     */
    fun setPreV2() {
        saveEnv(NetEnvType.ENV_PRE_V2)
    }

    /**
     * 切换环境为自定义环境
     */
    fun setCustomEnv(envType: String) {
        saveEnv(envType)
    }

    /**
     * 获取环境类别
     */
    fun getEnvType(): String {
        return getNetEnv?.invoke() ?: ""
    }

    /**
     * 是否预发或正式环境
     */
    fun isPreOrFormal(): Boolean {
        if (!AppRuntimeUtils.isDebug()) return true
        // In debug builds this is true only for codes 1, 2, 4 and 6; an empty or custom code gives
        // false.
        return listOf(NetEnvType.ENV_PRE, NetEnvType.ENV_FORMAL, NetEnvType.ENV_PRE_FORMAL, NetEnvType.ENV_PRE_V2).contains(getNetEnv?.invoke()
                ?: "")
    }

}
