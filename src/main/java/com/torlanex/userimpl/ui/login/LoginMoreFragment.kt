/*
 * Builds the screen that offers the other ways to log in: an agreement line with tappable links,
 * WeChat login held back behind an agreement checkbox, a switch to phone login, account retrieval,
 * a customer-service call and an optional top image. The agreement links are built by
 * LoginViewModel.initBuilder on a single SpannableStringBuilder. initObserve listens to the view
 * model's toast and login-status LiveData and forwards each non-null login status to the login
 * service as JSON. onCreateView must assign the binding before calling initView and initObserve,
 * because both read it.
 */
package com.torlanex.userimpl.ui.login

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torlanex.userimpl.ui.findbackaccount.FindBackAccountActivity
import com.torlanex.userimpl.utils.LoginUtil
import com.torlanex.userimpl.utils.PrivacyAgreementUrl
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.compat.service.ILoginService
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CallPhoneUtils
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentLoginMoreBinding
import com.google.gson.Gson

class LoginMoreFragment : BasicFragment<LoginViewModel>() {
    /**
     * Assigned only in onCreateView, so touching it before the view is created throws an
     * uninitialized-property error.
     */
    private lateinit var mViewBinding: UserFragmentLoginMoreBinding

    override fun createViewModel(): LoginViewModel {
        return ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mViewBinding = UserFragmentLoginMoreBinding.inflate(inflater, container, false)
        initView()
        initObserve()
        return mViewBinding.root
    }

    fun initView() {
        context?.let {
            // The spans read txtColor when they are drawn, not when they are created; with no
            // context it stays 0.
            mViewModel?.txtColor = ThemeUtils.getThemeColor(it, R.attr.colorPrimary)
        }
        // Both initBuilder calls add spans to this one builder, so both links end up in the same
        // text.
        val builder = SpannableStringBuilder(getString(R.string.user_login_agreement))
        mViewModel?.initBuilder(
            builder, "《隐私协议》", PrivacyAgreementUrl.getPrivacyAgreement(context)
        )
        mViewModel?.initBuilder(
            builder, "《用户服务协议》", PrivacyAgreementUrl.getUserAgreement(
                context
            )
        )
        mViewBinding.tvAgreement.text = builder
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpans added above.
        mViewBinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mViewBinding.tvRetrieve.setOnClickListener {
            context?.let {
                FindBackAccountActivity.start(it)
            }
        }
        mViewBinding.itemWxClick.setOnClickListener {
            // WeChat login is blocked until the checkbox is ticked; the dialog offers to tick it
            // and continue in a single step.
            if (!mViewBinding.cbRead.isChecked) {
                showHintDialog()
                return@setOnClickListener
            }
            // Assumes the host context is an Activity.
            LoginUtil.sendWXLogin(context as Activity)
        }
        mViewBinding.itemPhoneClick.setOnClickListener {
            (context as LoginActivity).switchLoginType("START_LOGIN_PHONE_NUMBER")
            AppMarKEventUtil.initialize().visitPage("/login/mobile")
            AppMarKEventUtil.initialize().clickLogin("/login/other/way", 1, "手机号登录")
        }
        // An empty default skips the Glide load, so the view keeps whatever drawable the layout
        // gives it.
        val imageUrl = DataStoreProxy.instance().getValue("LOGIN_IMAGE_OTHER", "")
        if (!TextUtils.isEmpty(imageUrl)) {
            val options: RequestOptions =
                RequestOptions().error(R.drawable.user_icon_login_phone)
                    .placeholder(R.drawable.user_icon_login_phone)
            // The stored value is a path appended to a fixed CDN base, and the phone-login icon
            // fills in while loading and on error.
            Glide.with(this)
                .load("https://cdn.example/$imageUrl").apply(options)
                .into(mViewBinding.ivTopAdvertising)
        }
        mViewBinding.tvCallService.setOnClickListener {
            CallPhoneUtils.callPhone(context, SetupConfigManager.getCustomTelConfig())
        }
    }

    fun initObserve() {
        // Tied to viewLifecycleOwner, so observers are removed when the view is destroyed even if
        // the fragment survives.
        mViewModel?.showToast?.observe(viewLifecycleOwner) {
            JgjCommonToast.instance().showShortToast(context, it, -2)
        }
        mViewModel?.loginStatus?.observe(viewLifecycleOwner) {
            // Null statuses are dropped, and each non-null one is serialized with Gson before it
            // is handed to the login service, if that service exists.
            it?.let { it1 ->
                ServiceHelper.getServiceProvider(ILoginService::class.java)
                    ?.syncData(Gson().toJson(it1))
            }
        }
    }

    private fun showHintDialog() {
        context?.let {
            val textContent =
                ("阅读并同意" + it.resources.getString(R.string.app_name) + "《隐私协议》及《用户服务协议》后可以继续登录")
            TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(it)
            }.setContentText(textContent)
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("已阅读并同意".tintPrimaryColor(it))
                .setTitleText("欢迎使用建筑工地招聘")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    // Either button dismisses the dialog, but only the end button ("agree") ticks
                    // the checkbox and starts WeChat login.
                    if (view.id == R.id.bt_bottom_end) {
                        mViewBinding.cbRead.isChecked = true
                        LoginUtil.sendWXLogin(context as Activity)
                    }
                }.build().show()
        }
    }

}
