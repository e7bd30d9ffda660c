/*
 * Shows at most one login dialog over the activity and routes its clicks: the countdown click
 * requests a code through the encrypted user API, and the login click runs the phone login service
 * with the number and code the dialog holds. Both calls share the helper's disposables and one
 * lazily made service, and all of them are released when the activity is destroyed.
 */
package com.torlanex.userimpl.ui.login

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.R
import com.torlanex.userimpl.net.MApiOfUserEncrypt
import com.torlanex.userimpl.ui.dialog.login.UserLoginDialog
import com.torlanex.userimpl.ui.login.v2.LoginServiceStrategyFactory
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The login dialog over [activity] (shown while the privacy terms are not yet agreed): the dialog
 * asks for the phone number, then the helper sends the code (service/auth/vcode) and logs in
 * with phone and code (the phone login service, as a dialog: the page stays open).
 */
class LoginDialogHelper(private val activity: FragmentActivity) {

    /**
     * Kept so a second dialog is not shown while one is open, and so it can be dismissed on
     * destroy.
     */
    private var mLoginDialog: UserLoginDialog? = null
    private val mDisposables = CompositeDisposable()
    /**
     * Type 1 gives the phone-and-code service; onDestroy also reads it, so it is created there if
     * no login was tried.
     */
    private val mLoginService by lazy { LoginServiceStrategyFactory.createLoginService(1) }

    init {
        // Drops pending code requests, releases the service and closes the dialog when the
        // activity goes away.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                mDisposables.clear()
                mLoginService.onDestroy()
                mLoginDialog?.dismissPopup()
            }
        })
    }

    fun showLoginDialog() {
        // Returns early if the activity is finishing or a dialog is already showing, so repeated
        // calls never stack dialogs.
        if (activity.isFinishing || mLoginDialog?.isShowing == true) return
        val dialog = UserLoginDialog.Builder(activity)
            .setOnDialogViewClickListener { popup, view ->
                val loginDialog = popup as UserLoginDialog
                when (view.id) {
                    R.id.tv_countdown -> requestCode(loginDialog)
                    R.id.tv_login -> login(loginDialog)
                }
            }
            .build()
        mLoginDialog = dialog
        dialog.show()
    }

    private fun requestCode(dialog: UserLoginDialog) {
        val params = HashMap<String?, Any?>()
        params["telph"] = dialog.mPhoneNum
        params["type"] = 1
        mDisposables.add(
            ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java).getNoteCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A failed reply shows the server's message; in every case the dialog is told
                    // the outcome, and a network error counts as false.
                    if (!it.success()) JgjCommonToast.instance().showShortToast(activity, it.getMessage(), -2)
                    dialog.onRequestCodeResult(it.success())
                }, {
                    JgjCommonToast.instance().showShortToast(activity, "验证码发送失败，请稍后再试", -2)
                    dialog.onRequestCodeResult(false)
                })
        )
    }

    private fun login(dialog: UserLoginDialog) {
        val phone = dialog.mPhoneNum
        // Only a true login_result caches the number, records the event and closes the dialog, so
        // after a failure the dialog stays open for another try.
        mLoginService.onResultCallback { result ->
            if (result["login_result"] == true) {
                LoginServiceUtil.cacheLoginPhoneNumber(phone)
                // A user id that does not parse as a number is recorded as 0.
                LoginServiceUtil.markEventLoginInDialog(UserManager.getUserId().toLongOrNull() ?: 0L, "登录")
                dialog.dismissPopup()
            }
        }
        // The values are read from the dialog when login is tapped; markEventTitle replaces the
        // service's default "登录" title for the events it records.
        mLoginService.performLogin(activity, mapOf(
            "phoneNum" to phone,
            "verificationCode" to dialog.mVerificationCode,
            "isDialog" to true,
            "markEventTitle" to "弹窗登录",
        ))
    }
}
