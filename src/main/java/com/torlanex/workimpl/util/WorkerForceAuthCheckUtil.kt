/*
 * Decides whether a user without real-name verification may go on, and tracks per-kind prompt
 * counts. checkForceAuth answers at once for verified users or when the thresholds in
 * SetupConfigManager, compared with the normal and zone counts from SPCompatUtils, rule out a
 * prompt. Otherwise it asks the server for the user's project type and applies that kind's
 * threshold. Every path ends in exactly one callBack call, and a blocked result may also show
 * showForceTipDialog. checkAuthDialogShowType fetches the same type and calls the matching
 * SPCompatUtils save method.
 */
package com.torlanex.workimpl.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

object WorkerForceAuthCheckUtil {
    /**
     * 找工人页面的强制实名认证判断
     * 当前已实名返回true
     * 当前未实名且符合强认证弹框显示条件，则显示提醒弹框后返回false
     * 当前未实名且不符合强认证弹框显示条件则返回true
     * [showPrompt] false: a caller with its own prompt gets the answer only.
     */
    fun checkForceAuth(context: Context, showPrompt: Boolean = true, callBack: ((isAuth: Boolean) -> Unit)) {
        // Verified users get true synchronously, with no request.
        if (UserManager.isVerified()) {
            //已实名
            callBack(true)
            return
        }
        //常规项目
        val normNum = SPCompatUtils.getNormFindWorkerUserAuthDialogNumOfTimes()
        //区域项目
        val zoneNum = SPCompatUtils.getZoneFindWorkerUserAuthDialogNumOfTimes()
        // The clauses use AND across both kinds, so the request is skipped only when both kinds
        // agree. For example, N1=3, N2=0, normNum=5 skips none of the clauses, because N1 is
        // neither 0 nor above 9999 and 5 is not below 3. The per-type branches then decide.
        if ((SetupConfigManager.normJgjForceAuthN1 == 0 && SetupConfigManager.zoneJgjForceAuthN2 == 0)
            || (SetupConfigManager.normJgjForceAuthN1 > 9999 && SetupConfigManager.zoneJgjForceAuthN2 > 9999)
            || (normNum < SetupConfigManager.normJgjForceAuthN1 && zoneNum < SetupConfigManager.zoneJgjForceAuthN2)
        ) {
            //都是0 不显示
            //都大于9999 默认不显示
            //都未达到弹框次数 不显示
            callBack(true)
            return
        }
        // The counts read above are the values later compared in the response. Work runs on the io
        // scheduler, and results arrive on the main thread, so toasts, the dialog and callBack run
        // there.
        val request = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .userProjectType
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        (if (context is FragmentActivity) {
            // Only a FragmentActivity gets the loading-count processor bound to its lifecycle.
            // Other contexts send the request with no loading handling.
            request.compose(
                LoadingCountProcessTransformer(
                    ActivityLoadingCountProcessor(
                        context as Activity,
                        context as LifecycleOwner
                    )
                )
            )
        } else {
            request
        }).subscribe({ root ->
            if (root.success().not()) {
                // A failed response blocks with a toast of the server message and no dialog.
                JgjCommonToast.instance().showShortToast(context, "" + root.msg, -1)
                callBack(false)
                return@subscribe
            }
            // getInt throws if proj_type is missing. RxJava's lambda subscriber routes that throw
            // to the error handler below.
            val projectJson = JSONObject(root.data.toString())
            val projType = projectJson.getInt("proj_type")

            // Type 0 always passes, 1 uses the normal threshold, 2 the zone threshold, and any
            // other value blocks.
            if (projType == 0) {
                //劳务
                callBack(true)
            } else if (projType == 1) {
                //常规
                if (SetupConfigManager.normJgjForceAuthN1 == 0
                    || SetupConfigManager.normJgjForceAuthN1 > 9999
                    || normNum < SetupConfigManager.normJgjForceAuthN1
                ) {
                    // For example, N1=5 and normNum=2 passes, because 2 is below 5. normNum=5
                    // would block.
                    callBack(true)
                } else {
                    //打开强制实名弹框
                    if (showPrompt) showForceTipDialog(context)
                    callBack(false)
                }
            } else if (projType == 2) {
                //区域
                if (SetupConfigManager.zoneJgjForceAuthN2 == 0
                    || SetupConfigManager.zoneJgjForceAuthN2 > 9999
                    || zoneNum < SetupConfigManager.zoneJgjForceAuthN2
                ) {
                    callBack(true)
                } else {
                    //打开强制实名弹框
                    if (showPrompt) showForceTipDialog(context)
                    callBack(false)
                }
            } else {
                //打开强制实名弹框
                if (showPrompt) showForceTipDialog(context)
                // An unknown type blocks, and the prompt appears if showPrompt is true.
                callBack(false)
            }
        }) {
            // Network or parsing errors also block, with a generic toast.
            JgjCommonToast.instance().showShortToast(context, "服务器异常", -1)
            callBack(false)
        }
    }

    /**
     * Shows a two-button prompt where only the end button opens the real-name page.
     */
    private fun showForceTipDialog(context: Context) {
        TextContentDoubleUnfilledBtWctDialog.Builder({ TextContentDoubleUnfilledBtWctDialog(context) })
            .setContentText("尊敬的用户，为保障信息真实性和有效性，请您在查看牛人信息和发布岗位前完成实名认证。已实名的招聘方才受求职者信赖。")
            .setBottomStartBtText("无理拒绝".tintWeakColor(context))
            .setBottomEndBtText("去实名认证".tintPrimaryColor(context))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { popup, view ->
                val dialog = popup as? TextContentDoubleUnfilledBtWctDialog
                if (dialog != null) {
                    when (view.id) {
                        dialog.doubleUnfilledBtBinding.btBottomStart.id -> {
                        }
                        dialog.doubleUnfilledBtBinding.btBottomEnd.id -> {
                            CommonH5NavigationUtil.jumpToRealNameAuthPage()
                        }
                        dialog.closeableTitleBinding.ibClose.id -> {
                        }
                        else -> {
                        }
                    }
                }
                // Dismissed after any click, even when the cast fails.
                popup.dismissPopup()
            }.build().show()
    }

    /**
     * 检查弹框类型
     *
     */
    fun checkAuthDialogShowType() {
        // Fire-and-forget, with no observeOn, so the save calls run on an io thread. Failures are
        // ignored by the empty error handler.
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .userProjectType
            .subscribeOn(Schedulers.io())
            .subscribe({ root ->
                if (root.success()) {
                    val projectJson = JSONObject(root.data.toString())
                    val projType = projectJson.getInt("proj_type")
                    // Types 0 and unknown values save nothing.
                    if (projType == 0) {
                        //劳务
                    } else if (projType == 1) {
                        //常规项目 弹框次数+1
                        SPCompatUtils.saveNormFindWorkerEnterpriseAuthDialogNumOfTimes()
                    } else if (projType == 2) {
                        //区域项目 弹框次数+1
                        SPCompatUtils.saveZoneFindWorkerEnterpriseAuthDialogNumOfTimes()
                    }
                }
            }, { })
    }
}
