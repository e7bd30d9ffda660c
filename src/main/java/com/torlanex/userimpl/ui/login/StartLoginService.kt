/*
 * Sends login requests from anywhere in the app to a visible screen. It uses the main activity, or
 * the top of the activity stack when there is none, and runs the work on that activity's UI
 * thread. Both entry points share one exitTime throttle, so a call from either that comes within
 * 2000 ms of the last accepted call is dropped.
 */
package com.torlanex.userimpl.ui.login

import android.app.Activity
import android.content.Context
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import com.torlanex.userimpl.ui.login.v2.LoginServiceStrategyFactory
import com.jz.common.ActivityStackManager
import com.jz.common.AppGlobal
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.VisitorModeManager

/**
 * 登录服务实现类
 */
class StartLoginService: LoginNavigationService {
    /**
     * Cached together with the activity it was built for, so repeated calls on the same screen
     * reuse one helper.
     */
    private var visitorLoginDialogHelper: LoginDialogHelper? = null
    private var visitorLoginDialogActivity: FragmentActivity? = null

    override fun init(context: Context?) {
    }

    /**
     * Time of the last accepted call in milliseconds. It starts at zero, so the first call always
     * passes the 2000 ms check.
     */
    var exitTime: Long = 0
    override fun startLoginActivity() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()

            val activity: Activity? = ActivityStackManager.getMainActivity() ?: AppGlobal.instance.topActivityOfStack
            activity?.run {
                runOnUiThread {
                    LoginServiceStrategyFactory.createLoginService(2).performLogin(this, null)
                }
            }
        }
    }

    override fun showLoginDialog(resultCallback: ((Boolean) -> Unit)?) {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            val activity: Activity? = ActivityStackManager.getMainActivity() ?: AppGlobal.instance.topActivityOfStack
            activity?.run {
                runOnUiThread {
                    // Until the agreement is accepted, only a FragmentActivity shows the dialog.
                    // For any other activity nothing happens, and resultCallback is never invoked
                    // on this branch.
                    if (!VisitorModeManager.isAgreementAgreed()) {
                        if (this is FragmentActivity){
                            // A new helper is built when none exists yet or when the resolved
                            // activity differs from the cached one.
                            if (visitorLoginDialogHelper == null || visitorLoginDialogActivity != this){
                                visitorLoginDialogActivity = this
                                visitorLoginDialogHelper = LoginDialogHelper(this)
                            }
                            visitorLoginDialogHelper?.showLoginDialog()
                        }
                    } else {
                        val loginParame = ArrayMap<String, Any>().apply {
                            this["isDialog"] = true
                        }
                        val strategy = LoginServiceStrategyFactory.createLoginService(2)
                        strategy.onResultCallback {
                            // A missing or non-Boolean one_key_login_result is reported as false.
                            resultCallback?.invoke(it["one_key_login_result"] as? Boolean ?: false)
                        }
                        strategy.performLogin(this, loginParame)
                    }
                }
            }
        }
    }

    companion object
}
