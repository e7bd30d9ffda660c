/*
 * Gates an action behind a server or count check and, when it is blocked, offers to open another
 * app. Every blockForDaltaTo* entry first reads the switch via blockEnable, and when it is off,
 * onAllow runs at once. The scene, advanced-filter and bean-query variants run in the given scope
 * on IO. They show a loading dialog on Main, dismiss it, then call onAllow or onBlock on Main. The
 * WithDialog variants pass showBlockDialogWithFallback as onBlock; its positive button calls
 * launchDaltaToWithFallback, and its show, click and close are reported as pointer events.
 */
package com.jz.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.jz.basic.network.ApiManager
import com.jz.common.bean.dto.BlockBySceneReq
import com.jz.common.keel.net.MApiOfCommon
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.scheme.FallbackSchemeProcessor
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.point.impl.IPointerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BlockUtils {
    /**
     * Business code returned by the block queries that means the action is blocked; any other
     * code, or none, allows it.
     */
    const val CODE_BLOCKED = 810006

    /**
     * 按场景检查是否阻断
     *
     * @see [blockForDaltaToBySceneWithDialog]
     *
     * @param context           上下文
     * @param scope             协程作用域
     * @param scene             阻断场景（建议用 [BlockUtils.Scene]）
     * @param onAllow           [blockEnable] 假或 [checkBlockByScene] 非阻断时回调
     * @param onBlock           [blockEnable] 真且 [checkBlockByScene] 阻断时回调
     */
    fun blockForDaltaToByScene(
        context: Context,
        scene: Int,
        scope: CoroutineScope,
        onAllow: () -> Unit,
        onBlock: () -> Unit
    ) {
        // Switch off: onAllow runs synchronously on the caller's thread before this method
        // returns, with no loading dialog or request.
        if (!blockEnable()) {
            onAllow.invoke()
            return
        }
        scope.launch(Dispatchers.IO) {
            // Built and shown on Main; null when checkWindowToken finds no live, attached
            // Activity, and the check still runs without it.
            val loadingDialog = withContext(Dispatchers.Main) {
                createLoadingDialog(context)?.apply { show() }
            }
            // Returns false when the request fails, so errors let the action through.
            val isBlock = checkBlockByScene(scene)
            // NonCancellable lets the dismiss finish even if the scope was cancelled meanwhile;
            // the plain withContext after it then throws on the cancelled job, so neither callback
            // runs.
            withContext(NonCancellable + Dispatchers.Main) {
                loadingDialog?.dismiss()
            }
            withContext(Dispatchers.Main) {
                if (isBlock) {
                    onBlock.invoke()
                } else {
                    onAllow.invoke()
                }
            }
        }
    }

    /**
     * [blockForDaltaToByScene] + [showBlockDialogWithFallback]
     *
     * @param tips              阻断弹窗提示内容文案
     * @param reportName        阻断弹窗日志 name
     * @param reportTrigger     阻断弹窗日志 trigger
     */
    fun blockForDaltaToBySceneWithDialog(
        context: Context,
        scene: Int,
        scope: CoroutineScope,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String,
        onAllow: () -> Unit
    ) {
        // The trailing lambda is onBlock, so callers of the WithDialog variants supply only
        // onAllow and never handle the blocked case.
        blockForDaltaToByScene(
            context,
            scene,
            scope,
            onAllow
        ) {
            showBlockDialogWithFallback(
                context,
                tips,
                reportName,
                reportTrigger
            )
        }
    }

    /**
     * 按高级筛选检查是否阻断
     *
     * @see [blockForDaltaToByAdvancedFilterWithDialog]
     *
     * @param context           上下文
     * @param scope             协程作用域
     * @param onAllow           [blockEnable] 假或非阻断时回调
     * @param onBlock           [blockEnable] 真且阻断时回调
     */
    fun blockForDaltaToByAdvancedFilter(
        context: Context,
        scope: CoroutineScope,
        onAllow: () -> Unit,
        onBlock: () -> Unit
    ) {
        if (!blockEnable()) {
            onAllow.invoke()
            return
        }
        scope.launch(Dispatchers.IO) {
            val loadingDialog = withContext(Dispatchers.Main) {
                createLoadingDialog(context)?.apply { show() }
            }
            // Same rule as checkBlockByScene: only CODE_BLOCKED blocks, while any exception counts
            // as not blocked.
            val isBlock = try {
                ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
                    .queryBlockByAdvancedFilter()
                    .let { checkBusinessCodeIsBlock(it.code) }
            } catch (e: Exception) {
                // 不阻断
                false
            }
            withContext(NonCancellable + Dispatchers.Main) {
                loadingDialog?.dismiss()
            }
            withContext(Dispatchers.Main) {
                if (!isBlock) {
                    onAllow.invoke()
                } else {
                    onBlock.invoke()
                }
            }
        }
    }

    /**
     * [blockForDaltaToByAdvancedFilter] + [showBlockDialogWithFallback]
     *
     * @param tips              阻断弹窗提示内容文案
     * @param reportName        阻断弹窗日志 name
     * @param reportTrigger     阻断弹窗日志 trigger
     */
    fun blockForDaltaToByAdvancedFilterWithDialog(
        context: Context,
        scope: CoroutineScope,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String,
        onAllow: () -> Unit
    ) {
        blockForDaltaToByAdvancedFilter(
            context,
            scope,
            onAllow
        ) {
            showBlockDialogWithFallback(
                context,
                tips,
                reportName,
                reportTrigger
            )
        }
    }

    /**
     * 查询开工豆数量并检查是否阻断
     *
     * @see [showBlockDialogWithFallback]
     *
     * @param context           上下文
     * @param scope             协程作用域
     * @param onAllow           [blockEnable] 假或开工豆 > 0 时回调
     * @param onBlock           [blockEnable] 真且开工豆 <= 0 时回调
     */
    fun blockForDaltaToByQueryKaigongBean(
        context: Context,
        scope: CoroutineScope,
        onAllow: () -> Unit,
        onBlock: () -> Unit
    ) {
        if (!blockEnable()) {
            onAllow.invoke()
            return
        }
        // Past the switch, this method returns at once and the callback arrives later on Main.
        scope.launch(Dispatchers.IO) {
            val loadingDialog = withContext(Dispatchers.Main) {
                createLoadingDialog(context)?.apply { show() }
            }
            // Null when the response has no data or the request throws.
            val amount = try {
                ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
                    .queryKaigongBean()
                    .data?.amount
            } catch (e: Exception) {
                null
            }
            withContext(NonCancellable + Dispatchers.Main) {
                loadingDialog?.dismiss()
            }
            withContext(Dispatchers.Main) {
                // Unlike the code-based checks, a failure blocks here: a null amount becomes 0, so
                // amount 3 allows, while 0, -1 or null calls onBlock.
                if ((amount ?: 0) <= 0) {
                    onBlock.invoke()
                } else {
                    onAllow.invoke()
                }
            }
        }
    }

    /**
     * [blockForDaltaToByQueryKaigongBean] + [showBlockDialogWithFallback]
     *
     * @param tips              阻断弹窗提示内容文案
     * @param reportName        阻断弹窗日志 name
     * @param reportTrigger     阻断弹窗日志 trigger
     */
    fun blockForDaltaToByQueryKaigongBeanWithDialog(
        context: Context,
        scope: CoroutineScope,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String,
        onAllow: () -> Unit
    ) {
        blockForDaltaToByQueryKaigongBean(
            context,
            scope,
            onAllow
        ) {
            showBlockDialogWithFallback(
                context,
                tips,
                reportName,
                reportTrigger
            )
        }
    }

    /**
     * 按开工豆数量检查是否阻断
     *
     * @see [showBlockDialogWithFallback]
     *
     * @param context           上下文
     * @param onAllow           [blockEnable] 假或 [amount] > 0 时回调
     */
    fun blockForDaltaToByKaigongBeanWithDialog(
        context: Context,
        amount: Int?,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String,
        onAllow: () -> Unit
    ) {
        if (!blockEnable()) {
            onAllow.invoke()
            return
        }
        // The caller supplies the amount, so there is no request or loading dialog and the result
        // is immediate; null counts as 0 and is blocked.
        if ((amount ?: 0) > 0) {
            onAllow.invoke()
        } else {
            showBlockDialogWithFallback(
                context,
                tips,
                reportName,
                reportTrigger
            )
        }
    }

    /**
     * 按积分数量检查是否阻断
     *
     * @see [showBlockDialogWithFallback]
     *
     * @param context           上下文
     * @param onAllow           [blockEnable] 假或 [amount] > 0 时回调
     */
    fun blockForDaltaToByPointsWithDialog(
        context: Context,
        amount: Int?,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String,
        onAllow: () -> Unit
    ) {
        if (!blockEnable()) {
            onAllow.invoke()
            return
        }
        // Same threshold as the bean variant: 1 allows, while null, 0 or -5 shows the block
        // dialog.
        if ((amount ?: 0) > 0) {
            onAllow.invoke()
        } else {
            showBlockDialogWithFallback(
                context,
                tips,
                reportName,
                reportTrigger
            )
        }
    }

    /**
     * 检查业务 code 是否为阻断码
     */
    fun checkBusinessCodeIsBlock(code: Int?): Boolean {
        // True only for an exact match with CODE_BLOCKED; null gives false.
        return code != null && code == CODE_BLOCKED
    }

    /**
     * Null when there is no usable Activity, in which case callers run the check without any
     * loading indicator.
     */
    private fun createLoadingDialog(context: Context): LoadingDialog? {
        val ctx = checkWindowToken(context) ?: return null
        return LoadingDialog(ctx)
    }

    /**
     * Returns the nearest Activity only if a dialog can be attached to it now: not finishing, not
     * destroyed, and with a window whose decor view is attached and holds a window token;
     * otherwise null.
     */
    private fun checkWindowToken(context: Context): Context? {
        // Context 转换成 Activity
        var ctx = context
        var target: Activity? = null
        // Follows baseContext links until an Activity is found or a non-wrapper context ends the
        // chain; a chain with no Activity, such as the application context's, gives null.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                target = ctx
                break
            }
            ctx = ctx.baseContext
        }
        if (target == null) {
            return null
        }

        if (target.isFinishing) {
            return null
        }
        if (target.isDestroyed) {
            return null
        }

        val window = target.window ?: return null
        val decorView = window.decorView
        if (!decorView.isAttachedToWindow) {
            return null
        }
        if (decorView.windowToken == null) {
            return null
        }

        return target
    }

    /**
     * 展示阻断弹窗，无可用页面时改为 Toast 提示
     *
     * @param tips              弹窗提示内容文案
     * @param reportName        弹窗日志 name
     * @param reportTrigger     弹窗日志 trigger
     */
    private fun showBlockDialogWithFallback(
        context: Context,
        tips: CharSequence,
        reportName: String,
        reportTrigger: String
    ) {
        // A dialog needs an Activity with a window token, while the toast path below works with
        // any context.
        val ctx = checkWindowToken(context)
        if (ctx != null) {
            SimpleActionDialog.Builder(ctx)
                .setTitle("温馨提示")
                .setContent(tips)
                .setOnCloseClickListener { dialog, view ->
                    reportClose(reportName, MarkCompatUtil.getMarKatPage(), reportTrigger)
                    // Close is reported before dismissing; the negative button dismisses without
                    // any report.
                    dialog.dismiss()
                }
                .setNegativeButtonText("拒绝")
                .setOnNegativeClickListener { dialog, view ->
                    dialog.dismiss()
                }
                .setPositiveButtonText("跳转鱼泡直聘")
                .setOnPositiveClickListener { dialog, view ->
                    launchDaltaToWithFallback(ctx)
                    // The launch is attempted first, then the click is reported with the positive
                    // button's text as the click value, then the dialog closes.
                    reportClick(
                        reportName,
                        MarkCompatUtil.getMarKatPage(),
                        "跳转鱼泡直聘",
                        reportTrigger
                    )
                    dialog.dismiss()
                }
                .build()
                .show()
            // Exposure is reported after show; each report reads the current page when its event
            // happens, not when the dialog was built.
            reportExposure(reportName, MarkCompatUtil.getMarKatPage(), reportTrigger)
        } else {
            // With no attachable Activity, the tips appear as a short toast on the original
            // context and no exposure event is sent.
            JgjCommonToast.instance().showShortToast(context, tips, -3)
        }
    }

    const val PACKAGE_NAME_OF_YU_PAO = "io.dcloud.H576E6CC7"

    /**
     * Master switch: when false, every blockForDaltaTo* entry calls onAllow without checking.
     */
    private fun blockEnable(): Boolean = SetupConfigManager.blockForDaltaTo

    private suspend fun checkBlockByScene(scene: Int): Boolean {
        return try {
            // The scene id, from the Scene constants, is sent as the request; only the returned
            // code is inspected.
            ApiManager.getAnnotationApiService(MApiOfCommon::class.java).queryBlockByScene(
                BlockBySceneReq(scene)
            ).let {
                checkBusinessCodeIsBlock(it.code)
            }
        } catch (e: Exception) {
            // 不阻断
            false
        }
    }

    /**
     * 跳转鱼泡直聘成功/失败的默认处理
     */
    fun launchDaltaToWithFallback(context: Context) {
        // Null when the package is not installed or has no launcher entry; that case and a failed
        // start both go to the market fallback.
        val it =
            context.packageManager.getLaunchIntentForPackage(PACKAGE_NAME_OF_YU_PAO)
        if (it != null) {
            // NEW_TASK lets the start work from a non-Activity context, since any Context may be
            // passed in.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(it)
            } catch (ignore: Exception) {
                runLaunchDaltaToFallbackPolicy(context)
            }
        } else {
            runLaunchDaltaToFallbackPolicy(context)
        }
    }

    private fun runLaunchDaltaToFallbackPolicy(context: Context) {
        // Hands the package name to FallbackSchemeProcessor for the store page, with a download
        // page as the further fallback.
        FallbackSchemeProcessor.openAppInMarketWithFallback(
            context,
            PACKAGE_NAME_OF_YU_PAO,
            "https://m.download.example/down-app?ad_channel=android_channel"
        )
    }

    /**
     * 【场景】框架层面通用字段
     */
    object Scene {
        /**
         * 发布招聘阻断
         */
        const val PUBLISH_RECRUITMENT = 1

        /**
         * 群发聊天阻断
         */
        const val MASS = 2

        /**
         * 快速沟通卡阻断
         */
        const val SPEED_CARD = 3

        /**
         * 畅聊卡阻断
         */
        const val UNLIMITED_CHAT = 4

        /**
         * 企业VIP卡阻断
         */
        const val VIP = 5

        /**
         * 帮我推阻断
         */
        const val PROMOTION = 6
    }

    /**
     * 上报弹窗曝光事件
     *
     * @param name      弹窗日志 name
     * @param page      日志当前页
     * @param trigger   弹窗日志 trigger
     *
     * @see [MarkCompatUtil.getMarKatPage]
     */
    private fun reportExposure(name: String, page: String, trigger: String) {
        // Each report builds one pointer event with name, page and trigger_button parameters and
        // hands it to autoCommit; the three reports differ only in event name and the click
        // parameter.
        val iPointer =
            IPointerImpl("user_popup_exposure")
                .addStringParam("name", name)
                .addStringParam("page", page)
                .addStringParam("trigger_button", trigger)
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(iPointer)
    }

    /**
     * 上报弹窗点击事件
     *
     * @param name      弹窗日志 name
     * @param page      日志当前页
     * @param click     点击内容
     * @param trigger   弹窗日志 trigger
     *
     * @see [MarkCompatUtil.getMarKatPage]
     */
    private fun reportClick(name: String, page: String, click: String, trigger: String) {
        // click carries the text of the pressed button.
        val iPointer =
            IPointerImpl("user_popup_click")
                .addStringParam("name", name)
                .addStringParam("page", page)
                .addStringParam("click", click)
                .addStringParam("trigger_button", trigger)
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(iPointer)
    }

    /**
     * 上报弹窗关闭事件
     *
     * @param name      弹窗日志 name
     * @param page      日志当前页
     * @param trigger   弹窗日志 trigger
     *
     * @see [MarkCompatUtil.getMarKatPage]
     */
    private fun reportClose(name: String, page: String, trigger: String) {
        // Uses its own event name, separate from the exposure and click events; only the close
        // icon sends it.
        val iPointer =
            IPointerImpl("close_popup_click")
                .addStringParam("name", name)
                .addStringParam("page", page)
                .addStringParam("trigger_button", trigger)
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(iPointer)
    }
}
