/*
 * Decides whether and how to show a confirmation dialog before the user leaves the app for WeChat,
 * and keeps two on/off switches that control it. fetchConfig loads the switch values from the
 * network, then stores them in memory and in DataStoreProxy. isExitAppDialogEnabled reads the
 * in-memory value and falls back to the stored one when it has not been loaded yet. showIfNeeded
 * finds an Activity that can still show a dialog, builds the tip text from a Scene and the app
 * label, and shows ComplianceAlertDialog. If there is no usable Activity or showing the dialog
 * fails, it runs onConfirm directly so the user's action still goes ahead.
 */
package com.jz.common.compliance

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.Log
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.common.AppGlobal
import com.jz.common.keel.net.MApiOfCommon
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 合规弹窗开关配置管理
 */
object ComplianceAlertConfig {

    private const val TAG = "ComplianceAlertConfig"

    // 缓存相关常量
    private const val CACHE_GROUP = "compliance_config"
    /**
     * fetchConfig writes these keys and loadFromCache reads them, always under CACHE_GROUP, so
     * both places must keep using the same names.
     */
    private const val CACHE_KEY_EXIT_APP = "compliance_exit_app_dialog"
    private const val CACHE_KEY_SHARE = "compliance_share_dialog"

    // 开关状态缓存（0=关闭，1=开启）
    @Volatile
    private var exitAppDialog: Int? = null

    /**
     * Null means "not loaded yet", and loadFromCache relies on this. The success callback writes
     * these fields on the main thread, while readers may call from any thread.
     */
    @Volatile
    private var shareDialog: Int? = null

    /**
     * 合规弹窗展示场景枚举
     */
    enum class Scene(private val tipTextProvider: (String) -> String) {
        /** 登录授权场景 */
        LOGIN({ appName -> "即将离开${appName}，打开微信进行授权登录" }),

        /** 分享场景 */
        SHARE({ appName -> "即将离开${appName}，打开微信进行分享" }),

        /** 小程序跳转场景 */
        MINI_PROGRAM({ appName -> "即将离开${appName}，打开微信小程序" }),

        /** 礼包领取场景 */
        GIFT({ appName -> "即将离开${appName}，打开微信领取礼包" }),

        /** 微信沟通场景 */
        CHAT_WECHAT({ appName -> "即将离开${appName}，打开微信进行沟通" });

        /**
         * The app name is inserted into the scene's text. For example, SHARE with "X" gives
         * "即将离开X，打开微信进行分享".
         */
        fun getTipText(appName: String): String = tipTextProvider(appName)
    }

    /**
     * 获取合规开关配置
     */
    fun fetchConfig(): Disposable? {
        // The try only catches errors while building the request. Network and parsing failures
        // arrive later in the error callback instead. The caller owns the returned Disposable,
        // which is null if setup threw.
        return try {
            val apiService = ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            apiService.getComplianceSwitch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: RespRoot<ComplianceSwitchBean>? ->
                        val status = response?.data?.status
                        // A success needs code 0 and a non-null status. Any other response leaves
                        // both the memory and the cache untouched, so earlier values stay in
                        // effect.
                        if (response != null && response.code == 0 && status != null) {
                            // 保存开关状态到内存和缓存
                            exitAppDialog = status.exitAppDialog ?: 0
                            shareDialog = status.shareDialog ?: 0
                            // The values are stored so that a later process can get them through
                            // loadFromCache before its own fetch finishes.
                            DataStoreProxy.instance().putValue(CACHE_KEY_EXIT_APP, exitAppDialog ?: 0, CACHE_GROUP)
                            DataStoreProxy.instance().putValue(CACHE_KEY_SHARE, shareDialog ?: 0, CACHE_GROUP)
                            Log.d(TAG, "合规开关配置获取成功: exitAppDialog=$exitAppDialog, shareDialog=$shareDialog")
                        } else {
                            Log.e(TAG, "合规开关配置解析失败: code=${response?.code}, data=${response?.data}, msg=${response?.msg}")
                        }
                    },
                    { error: Throwable ->
                        Log.e(TAG, "合规开关配置获取失败: ${error.message}")
                    }
                )
        } catch (e: Exception) {
            Log.e(TAG, "fetchConfig error: ${e.message}")
            null
        }
    }

    /**
     * 从缓存加载开关状态
     */
    private fun loadFromCache() {
        // Each field is read only while it is still null, so a value already set by fetchConfig is
        // never replaced by an older cached one. If nothing was stored, the value is 0.
        if (exitAppDialog == null) {
            exitAppDialog = DataStoreProxy.instance().getValue(CACHE_KEY_EXIT_APP, 0, CACHE_GROUP)
        }
        if (shareDialog == null) {
            shareDialog = DataStoreProxy.instance().getValue(CACHE_KEY_SHARE, 0, CACHE_GROUP)
        }
    }

    /**
     * 退出应用弹窗开关是否开启
     */
    fun isExitAppDialogEnabled(): Boolean {
        loadFromCache()
        // Only exactly 1 counts as enabled. A value of 0 or any other number returns false.
        return exitAppDialog == 1
    }

    /**
     * 是否需要展示合规弹窗（始终为 true）
     */
    fun needShowAlert(): Boolean {
        // Returns true without checking either switch.
        return true
    }

    /**
     * 获取应用名称
     */
    fun getAppName(context: Context): String {
        // Returns "当前应用" when the application info is null, the label is blank, or the lookup
        // throws.
        return try {
            val applicationInfo = context.applicationInfo
            val packageManager = context.packageManager
            val label = applicationInfo?.let { packageManager.getApplicationLabel(it) }
            label?.toString()?.takeIf { it.isNotBlank() } ?: "当前应用"
        } catch (e: Exception) {
            "当前应用"
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. It returns null at a null
     * context, at a context that is not a wrapper, or at a wrapper whose base is itself, which
     * keeps the loop from running forever.
     */
    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (true) {
            when (current) {
                null -> return null
                is Activity -> return current
                is ContextWrapper -> {
                    val baseContext = current.baseContext
                    current = if (baseContext === current) null else baseContext
                }
                else -> return null
            }
        }
    }

    private fun isAvailable(activity: Activity): Boolean {
        if (activity.isFinishing) return false
        // isDestroyed exists only from API 17, so older versions check only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) return false
        return true
    }

    /**
     * Uses the Activity behind the given context first, then the top Activity of the stack. Any
     * Throwable from that lookup gives null.
     */
    private fun getDialogContext(context: Context?): Context? {
        val fromContext = findActivity(context)
        if (fromContext != null && isAvailable(fromContext)) return fromContext

        return try {
            AppGlobal.instance.topActivityOfStack?.takeIf { isAvailable(it) }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 统一合规弹窗展示方法
     * @param context 上下文
     * @param scene 弹窗展示场景
     * @param customTip 自定义提示文案（可选，若不传则使用场景默认文案）
     * @param onConfirm 确认按钮点击回调
     * @param onCancel 取消按钮点击回调（可选，默认不做处理）
     */
    fun showIfNeeded(
        context: Context,
        scene: Scene,
        customTip: String? = null,
        onConfirm: () -> Unit,
        onCancel: (() -> Unit)? = null
    ) {
        val dialogContext = getDialogContext(context)
        if (dialogContext == null) {
            Log.e(TAG, "合规弹窗展示失败: 未获取到可用Activity")
            // Running onConfirm here means a missing dialog never blocks the action.
            onConfirm() // 弹窗失败时直接执行后续操作
            return
        }

        // customTip takes priority. The Elvis operator only calls getAppName and getTipText when
        // no customTip is given.
        val finalTip = customTip ?: scene.getTipText(getAppName(dialogContext))

        try {
            ComplianceAlertDialog(
                context = dialogContext,
                content = finalTip,
                onConfirm = onConfirm,
                onCancel = onCancel
            ).show()
        } catch (e: Throwable) {
            Log.e(TAG, "合规弹窗展示失败: ${e.message}")
            // Like the no-Activity case, a show failure falls through to onConfirm.
            onConfirm() // 弹窗失败时直接执行后续操作
        }
    }
}
