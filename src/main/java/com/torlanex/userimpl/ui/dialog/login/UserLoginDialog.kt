/*
 * A two-step login dialog: the user enters a phone number, then a verification code. Tapping Next
 * (after the agreement box is checked) hides the phone group, inflates the code view once, and
 * forwards a code request to the popup's click listener. The caller reports the outcome through
 * onRequestCodeResult, which starts a shared 60-second countdown. Tapping Login is also forwarded
 * to that listener, and the caller can read mPhoneNum and mVerificationCode when it handles it.
 * Dismissing always cancels the countdown first.
 */
package com.torlanex.userimpl.ui.dialog.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.widget.RegisterTimerTextView
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserDialogLoginBinding
import com.jz.userimpl.databinding.UserViewLoginVerificationCodeBinding

class UserLoginDialog(private val context: Context) : CenterDialog(context, R.style.UserLoginDialog) {

    private val mViewBinding = UserDialogLoginBinding.inflate(LayoutInflater.from(context))
    private var mVerificationCodeBinding: UserViewLoginVerificationCodeBinding? = null

    private var mRegisterTimerTextView: RegisterTimerTextView? = null

    var mVerificationCode: String = ""

    val mPhoneNum: String
        get() = mViewBinding.etPhoneNumber.text.toString().trim()


    /**
     * The dialog can't be cancelled with back or an outside tap, so it closes only through the
     * close icon or the other-logins link.
     */
    init {
        setContentView(mViewBinding.root)
        applyUiAttrs()
        isCancelable = false
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        showPhoneNumberModal()
    }

    /**
     * Cancels the countdown before dismissing so it does not keep ticking against a dialog that is
     * gone.
     */
    override fun dismissPopup() {
        cancelTimer()
        super.dismissPopup()
    }

    override fun adjustWindowSize() {
        window?.run {
            // Uses 87% of the screen width, so a 1080px-wide screen gives a 939px dialog (939.6
            // truncated).
            attributes.width = (context.resources.displayMetrics.widthPixels * 0.87).toInt()
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning attributes back to the window is what makes the width and height changes
            // take effect.
            attributes = attributes
        }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        val dialog = this

        // Prefills the number, which runs the text watcher below, so a saved 11-digit number
        // enables Next right away.
        mViewBinding.etPhoneNumber.setText(LoginServiceUtil.getLoginPhoneNumber())
        LoginServiceUtil.setAgreementStyle(context, mViewBinding.tvAgreement)

        mViewBinding.ivClose.setOnClickListener { dialog.dismissPopup() }

        // This fires during inflate(), so mVerificationCodeBinding is already set when doNext
        // reaches its visibility line.
        mViewBinding.viewStubVerificationCode.setOnInflateListener { stub, view ->
            val binding = UserViewLoginVerificationCodeBinding.bind(view)
            dialog.initVerificationCodeViewBinding(binding)
            dialog.mVerificationCodeBinding = binding
        }

        mViewBinding.etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val phoneNumber = editable?.toString() ?: ""
                // "Next" is only available once a full 11-digit phone number is entered
                val canNext = phoneNumber.length == 11
                mViewBinding.tvNext.setEnabled(canNext)
                mViewBinding.tvNext.isChecked = canNext
            }
        })

        mViewBinding.tvNext.setTextBoldDefault()
        // Next only works once the agreement box is checked; otherwise a toast explains why and
        // nothing is requested.
        mViewBinding.tvNext.setOnClickListener {
            if (!mViewBinding.cbAgreement.isChecked) {
                JgjCommonToast.instance().showShortToast(dialog.context,
                        "请先阅读并同意隐私协议及用户服务协议后才能获取验证码", -2)
                return@setOnClickListener
            }

            dialog.doNext()
        }

        mViewBinding.tvOtherLogins.setTextBoldDefault()
        mViewBinding.tvOtherLogins.setOnClickListener {
            dialog.openPhoneNumberLoginPage()
            dialog.dismissPopup()
        }
    }

    /**
     * Sets up the code step; back restores the phone group and hides the code layout but leaves
     * the countdown running.
     */
    private fun initVerificationCodeViewBinding(verificationCodeBinding: UserViewLoginVerificationCodeBinding) {
        val dialog = this

        verificationCodeBinding.clVerificationCode.isVisible = true

        // Enlarges the back icon's touch area by 100 so the small icon is easier to tap.
        ViewUtils.expendTouchArea(verificationCodeBinding.ivBack, 100)
        verificationCodeBinding.ivBack.setOnClickListener {
            dialog.mViewBinding.groupPhoneNumber.isVisible = true
            verificationCodeBinding.clVerificationCode.isGone = true

            dialog.showPhoneNumberModal()

            AppMarKEventUtil.initialize().clickButton("/find/work", "返回", 2, "main")
        }

        verificationCodeBinding.etVerificationCode.setTextBoldDefault()
        verificationCodeBinding.etVerificationCode.addOnVerifyCodeChangedListener(VerifyCodeChangedListener(verificationCodeBinding, this@UserLoginDialog))

        verificationCodeBinding.tvCountdown.setOnClickListener { dialog.performRequestCode() }

        verificationCodeBinding.tvLogin.setTextBoldDefault()
        // Login passes the Login view to the popup's click listener, and the caller does the
        // actual sign-in.
        verificationCodeBinding.tvLogin.setOnClickListener {
            mOnClickListenerForPopup?.onViewClick(dialog, it)
        }
    }

    private fun openPhoneNumberLoginPage() {
        ARouter.getInstance()
                .build("/user_impl/ui/login/login_activity")
                .withString("START_LOGIN_TYPE", "START_LOGIN_PHONE_NUMBER")
                .withBoolean("from_login_dialog", true)
                .navigation()
    }

    /**
     * When the positive button is pressed, this checks the agreement box and then continues
     * exactly as Next would.
     */
    private fun showHintDialog() {
        val dialog = this

        var msg = "阅读并同意" + context.resources.getString(R.string.app_name) + "《隐私协议》及《用户服务协议》后可以继续登录"
        LoginServiceUtil.showAgreementTipsDialog(context, msg) {
            if (it.id == R.id.bt_positive) {
                dialog.mViewBinding.cbAgreement.isChecked = true
                dialog.doNext()
            }
        }
    }

    private fun doNext() {
        mViewBinding.groupPhoneNumber.isGone = true
        // A ViewStub can be inflated only once, so a second Next reuses the binding kept from the
        // first inflation.
        if (mVerificationCodeBinding == null) {
            mViewBinding.viewStubVerificationCode.inflate()
        }
        mVerificationCodeBinding?.clVerificationCode?.isVisible = true
        performRequestCode()

        // Any exception from the analytics call is ignored, so a reporting failure does not break
        // the flow.
        try {
            AppMarKEventUtil.initialize().showModal("/find/work", "接收验证码弹窗", "popup")
        } catch (e: Exception) {

        }
    }

    /**
     * Makes the countdown view unclickable before forwarding it as the clicked view, so repeated
     * taps cannot request another code while one is pending.
     */
    private fun performRequestCode() {
        mVerificationCodeBinding?.tvCountdown?.run {
            isClickable = false
            mOnClickListenerForPopup?.onViewClick(this@UserLoginDialog, this)
        }
    }

    private fun cancelTimer() {
        mRegisterTimerTextView?.cancel()
        mRegisterTimerTextView = null
    }

    /**
     * The caller must call this after each request. Success creates the timer once (60000 ms
     * total, 1000 ms ticks, on tvCountdown) and restarts it, while failure makes the countdown
     * view clickable again.
     */
    fun onRequestCodeResult(result: Boolean) {
        if (result) {

            if (mRegisterTimerTextView == null) {
                mRegisterTimerTextView = RegisterTimerTextView(60 * 1000L, 1000L, mVerificationCodeBinding?.tvCountdown,
                        context.resources, context.resources.getString(R.string.user_get_unsubscibe_code))
            }

            mRegisterTimerTextView?.start()

        } else {
            mVerificationCodeBinding?.tvCountdown?.isClickable = true
        }

        AppMarKEventUtil.initialize().clickButton("/find/work", "下一步", "main")
    }

    private fun showPhoneNumberModal() {
        AppMarKEventUtil.initialize().showModal("/find/work", "手机号登录弹窗", "popup")
    }

    /**
     * Lets CenterDialog's builder create the dialog through a factory lambda.
     */
    class Builder(context: Context) : CenterDialog.Builder<UserLoginDialog>({
        UserLoginDialog(context)
    })
}
