/*
 * Runs a phone-number login screen. It inflates the binding, restores the last cached number and
 * wires the buttons, and a shared text watcher toggles the login button. Sending a code or logging
 * in first validates the number, then requires the agreement checkbox; if it is unticked, a dialog
 * can tick it and resume the same action. Login is handed to strategy objects from
 * LoginServiceStrategyFactory, which are created lazily and have onDestroy called in
 * onDestroyView. A WeChat result callback sets isBindWX and wechatId, so the next phone login
 * sends bind parameters and onClickBtnMarkEvent stops reporting clicks.
 */
package com.torlanex.userimpl.ui.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.torlanex.userimpl.bean.YpMiniInfo
import com.torlanex.userimpl.ui.findbackaccount.FindBackAccountActivity
import com.torlanex.userimpl.ui.login.v2.ILoginServiceStrategy
import com.torlanex.userimpl.ui.login.v2.LoginServiceConfig
import com.torlanex.userimpl.ui.login.v2.LoginServiceStrategyFactory
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.ScreenHeightUtils
import com.jz.basic.tools.interfimpl.JgjTextWatcher
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.StrUtil
import com.jz.common.widget.RegisterTimerTextView
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentLoginPhoneNumberBinding
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 手机号登录
 */
class LoginPhoneNumberFragment : BasicFragment<LoginViewModel>() {
    /**
     * Assigned in onCreateView; every listener and observer reads it, so none of them may run
     * before inflation.
     */
    private lateinit var mViewBinding: UserFragmentLoginPhoneNumberBinding
    /**
     * Created on the first performWXLogin call, so its result callback is registered only once.
     */
    private var mIWXLoginService: ILoginServiceStrategy? = null
    /**
     * Created on the first performPhoneLogin call and reused for both plain login and WeChat
     * binding.
     */
    private var mIPhoneLoginService: ILoginServiceStrategy? = null

    /**
     * 是否是绑定微信-手机号登录
     */
    private var isBindWX = false

    /**
     * 微信id
     */
    private var wechatId: String? = null

    override fun createViewModel(): LoginViewModel {
        // Scoped to this fragment rather than to the host activity.
        return ViewModelProvider(this)[LoginViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment system attaches the returned root itself.
        mViewBinding = UserFragmentLoginPhoneNumberBinding.inflate(inflater, container, false)
        initView()
        initObserve()
        return mViewBinding.root
    }

    override fun onResume() {
        super.onResume()
        KeyboardUtils.showKeyboard(mViewBinding.etPhoneNumber, 500)
    }

    /**
     * 是否绑定微信登录
     */
    fun showLoginPhoneNumberFragment(isBindWX: Boolean) {
        // Only stores the flag; onClickPhoneLogin and onClickBtnMarkEvent read it at click time,
        // so it must be set before the user acts.
        this.isBindWX = isBindWX
    }

    private fun initView() {
        //设置协议样式
        LoginServiceUtil.setAgreementStyle(context, mViewBinding.tvAgreement)
        mViewBinding.etPhoneNumber.addTextChangedListener(textWatcher)
        mViewBinding.etVerificationCode.addTextChangedListener(textWatcher)
        // The result reaches mYpMiniProgramData, whose observer is registered later in
        // initObserve; LiveData hands the latest value to a new observer, so this order still
        // works.
        mViewModel?.getYpMiniAppParams()
        mViewBinding.tvNoteCode.setOnClickListener {
            onClickSendVerificationCode()
        }
        mViewBinding.ctvLogin.setOnClickListener {
            onClickPhoneLogin()
        }
        mViewBinding.tvWechatLogin.setOnClickListener {
            onClickWXLogin()
        }
        mViewBinding.tvContactService.setOnClickListener {
            onClickBtnMarkEvent(
                mViewBinding.tvContactService.text.toString(),
                3
            )
            CallPhoneUtils.callPhone(
                context,
                SetupConfigManager.getCustomTelConfig()
            )
        }
        mViewBinding.tvRetrieveAccount.setOnClickListener {
            onClickBtnMarkEvent(
                mViewBinding.tvRetrieveAccount.text.toString(),
                4
            )
            onClickRetrieveAccount()
        }

        //点击跳转经营许可证页面
        mViewBinding.tvLicense.setOnClickListener {
            CommonH5NavigationUtil.jumpToWatchLicensePermission(1)
        }

        //点击跳转权限设置页面
        mViewBinding.tvPermission.setOnClickListener {
            CommonH5NavigationUtil.jumpToWatchLicensePermission(2)
        }
        //处理点击事件
        mViewBinding.root.setOnClickListener {
            KeyboardUtils.hideKeyboard(it)
        }
        mViewBinding.imgGuideYp.setOnClickListener {
            // Uses whatever value the view model currently holds; a null miniInfo falls back to
            // the default id and path in doOpenWxMiniProgram.
            openWxMiniProgram(mViewModel?.mYpMiniProgramData?.value?.miniInfo)
        }
        observeKeyboardStatus()
        // Runs after both watchers are attached, so restoring the cached number also re-evaluates
        // the login button.
        cachePhoneNumber(false)
    }

    /**
     * One watcher serves both fields and re-checks both regardless of which changed. For example,
     * a number typed with an empty code leaves the button disabled and unchecked.
     */
    private val textWatcher: TextWatcher = object : JgjTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            // 当输入框和验证码都有内容时，按钮可点击
            if (!mViewBinding.etPhoneNumber.text.isNullOrEmpty() && !mViewBinding.etVerificationCode.text.isNullOrEmpty()) {
                mViewBinding.ctvLogin.isEnabled = true
                mViewBinding.ctvLogin.isChecked = true
                return
            }
            mViewBinding.ctvLogin.isEnabled = false
            mViewBinding.ctvLogin.isChecked = false
        }
    }

    /**
     * 是否是首次登录
     */
    private fun checkFirstLogin(): Boolean {
        //是否是首次登录
        val isFirst = DataStoreProxy.instance().getValue("package_first_login_sign", true, "jlongg")
        // Both lookups default to true, so with nothing stored the result is true; a stored false
        // first-login flag returns false without reading the switch.
        if (isFirst) {
            //新用户登录开关
            val isNewUserPile = DataStoreProxy.instance().getValue("NEW_USER_LOGIN_SWITCH", true)
            return isNewUserPile
        }
        return false
    }

    /**
     * 点击获取验证码
     */
    private fun onClickSendVerificationCode() {
        // 避免频繁请求
        if (StrUtil.isFastDoubleClick()) {
            // Returns before the click is tracked or any request is made.
            return
        }
        onClickBtnMarkEvent(
            mViewBinding.tvNoteCode.text.toString(), 6
        )
        // Trimmed, so a field holding only spaces counts as empty.
        val phoneNumber = mViewBinding.etPhoneNumber.text.toString().trim()
        if (phoneNumber.isEmpty()) {
            JgjCommonToast.instance()
                .showShortToast(context, R.string.user_input_mobile, -2)
            return
        }
        if (!StrUtil.isMobileNum(phoneNumber)) {
            JgjCommonToast.instance()
                .showShortToast(context, R.string.user_input_sure_mobile, -2)
            return
        }
        // Without agreement, only the dialog's positive button ticks the box and sends the
        // request; any other button sends nothing.
        if (!mViewBinding.cbRead.isChecked) {
            val content =
                ("阅读并同意" + context?.resources?.getString(R.string.app_name)
                        + "《隐私协议》及《用户服务协议》" + "后可以继续登录")
            LoginServiceUtil.showAgreementTipsDialog(context, content) {
                if (it.id == R.id.bt_positive) {
                    mViewBinding.cbRead.isChecked = true
                    // Kept unclickable until the telCode observer reports back: failure re-enables
                    // it, and success hands it to the countdown.
                    mViewBinding.tvNoteCode.isClickable = false
                    mViewModel?.getNoteCode(phoneNumber)
                }
            }
            return
        }
        mViewBinding.tvNoteCode.isClickable = false
        mViewModel?.getNoteCode(phoneNumber)
    }

    /**
     * 点击手机号登录
     */
    private fun onClickPhoneLogin() {
        // Checks run in order (empty number, invalid number, empty code), and each failure is
        // reported through markEvent with a toast.
        KeyboardUtils.hideKeyboard(mViewBinding.etVerificationCode)
        val phoneNumber = mViewBinding.etPhoneNumber.text.toString().trim()
        if (phoneNumber.isEmpty()) {
            //埋点事件推送
            LoginServiceUtil.markEvent(
                "/login/mobile",
                2,
                false,
                false,
                title = mViewBinding.ctvLogin.text.toString(),
            )
            JgjCommonToast.instance()
                .showShortToast(context, R.string.user_mobile_is_no_empty, -2)
            return
        }
        if (!StrUtil.isMobileNum(phoneNumber)) {
            //埋点事件推送
            LoginServiceUtil.markEvent(
                "/login/mobile",
                2,
                false,
                false,
                title = mViewBinding.ctvLogin.text.toString(),
            )
            JgjCommonToast.instance()
                .showShortToast(context, R.string.user_input_sure_mobile, -2)
            return
        }
        val telCode = mViewBinding.etVerificationCode.text.toString().trim()
        if (telCode.isEmpty()) {
            //埋点事件推送
            LoginServiceUtil.markEvent(
                "/login/mobile",
                2,
                false,
                false,
                title = mViewBinding.ctvLogin.text.toString(),
            )
            JgjCommonToast.instance()
                .showShortToast(context, R.string.user_input_message_code, -2)
            return
        }
        // Reached only after all three checks pass, so this click event is never sent for invalid
        // input.
        onClickBtnMarkEvent("登录", 5)
        if (!mViewBinding.cbRead.isChecked) {
            // isWXLogin is false so that confirming the dialog resumes the phone or bind path with
            // the same number and code.
            showHintDialog(phoneNumber, telCode, false)
            return
        }
        // isBindWX becomes true after a WeChat result, so the same button then performs binding.
        if (isBindWX) {
            //绑定微信登录
            bindWX(phoneNumber, telCode)
        } else {
            loginPhone(phoneNumber, telCode)
        }
    }

    /**
     * 点击微信登录
     */
    private fun onClickWXLogin() {
        onClickBtnMarkEvent(
            mViewBinding.tvWechatLogin.text.toString(), 2
        )
        if (!mViewBinding.cbRead.isChecked) {
            // The default arguments leave phone and code empty, which go unused because isWXLogin
            // defaults to true.
            showHintDialog()
            return
        }
        performWXLogin()
    }

    /**
     * 当用户输入验证码时，适当上移登录按钮
     *
     */
    private fun observeKeyboardStatus() {
        try {
            // The listener runs on each keyboard visibility change and returns false.
            KeyboardUtils.setVisibilityEventListener(
                activity
            ) { isOpen, heightWithKeyboard ->
                val bottomLinearParams =
                    mViewBinding.clTopAdvertising.layoutParams as LinearLayout.LayoutParams?
                if (isOpen) {
                    val position = IntArray(2)
                    mViewBinding.ctvLogin.getLocationInWindow(position)
                    val screenHeight = ScreenHeightUtils.getScreenHeight(context)
                    val mHeight: Int = mViewBinding.ctvLogin.height
                    // This is how far the button's bottom edge falls below the area left above the
                    // keyboard, minus the status bar. Example: y 1500, height 120, screen 2000,
                    // keyboard 800, status bar 60 gives 1620 - 1200 - 60 = 360.
                    val offset = position[1] + mHeight - (screenHeight - heightWithKeyboard) - DisplayUtils.getStatusBarHeight(
                        context
                    )
                    if (offset > 0 && bottomLinearParams != null) {
                        // A negative top margin on the banner pulls everything below it up, with
                        // 10 more for clearance; with an offset of 360 the margin becomes -370.
                        bottomLinearParams.topMargin = -offset - 10
                    }
                } else {
                    // Once the keyboard closes, the margin goes back to 0.
                    bottomLinearParams?.topMargin = 0
                }
                // Reassigning the params makes the layout pick up the changed margin.
                mViewBinding.clTopAdvertising.layoutParams = bottomLinearParams
                false
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 点击找回之前的账号
     */
    private fun onClickRetrieveAccount() {
        if (null != activity) {
            // Guarded because requireActivity throws when the fragment is detached.
            FindBackAccountActivity.start(requireActivity())
        }
    }

    /**********************************网络请求***********************************************/
    private fun initObserve() {
        mViewModel?.telCode?.observe(viewLifecycleOwner) {
            // True means the code was sent.
            if (it) {
                //发送成功获取验证码
                RegisterTimerTextView(
                    60000,
                    1000,
                    mViewBinding.tvNoteCode,
                    resources,
                    resources.getString(R.string.user_get_unsubscibe_code)
                ).start()
                KeyboardUtils.showKeyboard(mViewBinding.etVerificationCode, false)
            } else {
                //发送失败取消频繁点击
                mViewBinding.tvNoteCode.isClickable = true
            }
        }
        mViewModel?.mYpMiniProgramData?.observe(viewLifecycleOwner) {
            // Shown only when turnOn equals 1; a null value or any other number hides it.
            mViewBinding.imgGuideYp.visibility = if (it?.turnOn == 1) View.VISIBLE else View.GONE
            // The image loads even while hidden; a null path or a failed load shows bg_guide_yp.
            Glide.with(mViewBinding.imgGuideYp).load(it?.miniInfo?.imagePath)
                .error(R.drawable.bg_guide_yp)
                .into(mViewBinding.imgGuideYp)
        }
    }

    /***********************登录****************************/
    /**
     * 显示提示弹框
     */
    private fun showHintDialog(telephone: String = "", code: String = "", isWXLogin: Boolean = true) {
        // Unlike onClickSendVerificationCode, this reads resources directly, which requires the
        // fragment to be attached.
        val content =
            ("阅读并同意" + resources.getString(R.string.app_name) + "《隐私协议》及《用户服务协议》" + "后可以继续登录")
        LoginServiceUtil.showAgreementTipsDialog(context, content) { view: View ->
            if (view.id == R.id.bt_positive) {
                mViewBinding.cbRead.isChecked = true
                if (isWXLogin) {
                    performWXLogin()
                } else {
                    if (isBindWX) {
                        //绑定微信登录
                        bindWX(telephone, code)
                    } else {
                        loginPhone(telephone, code)
                    }
                }

            }
        }
    }

    /**
     * 手机号登录
     */
    private fun loginPhone(telephone: String, code: String) {
        // LinkedHashMap keeps the keys in insertion order.
        val loginParams: MutableMap<String, Any?> = LinkedHashMap()
        loginParams["markEventTitle"] = mViewBinding.ctvLogin.text.toString()
        loginParams["phoneNum"] = telephone
        loginParams["verificationCode"] = code
        performPhoneLogin(loginParams)

        // Caches the field's current untrimmed text as soon as performPhoneLogin returns.
        cachePhoneNumber(true)
    }

    /**
     * 绑定微信
     */
    private fun bindWX(telephone: String, code: String) {
        // Unlike loginPhone, this sends no markEventTitle and does not cache the number.
        val loginParams: MutableMap<String, Any?> = LinkedHashMap()
        loginParams["phoneNum"] = telephone
        loginParams["verificationCode"] = code
        loginParams["unionId"] = wechatId.orEmpty() //微信返回unionId
        loginParams["appid"] = LoginServiceConfig.wxAppId.orEmpty()
        performPhoneLogin(loginParams)
    }

    /**
     * 手机号登录
     */
    private fun performPhoneLogin(loginParams: Map<String, Any?>) {
        if (mIPhoneLoginService == null) {
            // Factory type 1 is used for both plain login and binding.
            mIPhoneLoginService =
                LoginServiceStrategyFactory.createLoginService(1)
        }
        mIPhoneLoginService?.performLogin(activity, loginParams)
    }

    /**
     * 微信登录
     */
    private fun performWXLogin() {
        if (mIWXLoginService == null) {
            mIWXLoginService =
                LoginServiceStrategyFactory.createLoginService(3)
            // Registered only when the strategy is first created. On a result, the button is
            // relabeled and bind mode is switched on, so the next phone login binds the account.
            mIWXLoginService?.onResultCallback {
                //回调后，切换为绑定微信并登录
                mViewBinding.ctvLogin.text = "绑定微信并登录"
                wechatId = it["unionId"].toString() as String
                isBindWX = true
            }
        }
        // The WeChat strategy is given no parameters.
        mIWXLoginService?.performLogin(activity, null)
    }
    /**********************************登录***********************************************/

    /**
     * 按钮点击埋点事件
     */
    private fun onClickBtnMarkEvent(title: String, seat: Int) {
        // In bind mode, button clicks are never reported.
        if (isBindWX) {
            //如果是绑定微信界面，不做按钮埋点
            return
        }
        AppMarKEventUtil.initialize().clickButton(
            "/login/mobile",
            title,
            seat,
            "main",
        )
    }

    /**
     * 销毁登录
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Calls onDestroy on whichever strategies were created; a null field is skipped.
        mIWXLoginService?.onDestroy()
        mIPhoneLoginService?.onDestroy()
    }

    /**
     * 是否缓存手机号
     */
    private fun cachePhoneNumber(isCache: Boolean) {
        if (isCache) {
            // Stores the untrimmed text of the number field.
            LoginServiceUtil.cacheLoginPhoneNumber(mViewBinding.etPhoneNumber.text.toString())
        } else {
            val cachePhone = LoginServiceUtil.getLoginPhoneNumber()
            // Writing to the field triggers the text watcher.
            mViewBinding.etPhoneNumber.setText(cachePhone)
        }
    }

    /**
     * 打开微信小程序（带合规弹窗）
     *
     * @param data 引流小程序信息；为空时走默认 gh / path
     */
    private fun openWxMiniProgram(data: YpMiniInfo?) {
        // Returns silently when the fragment has no context.
        val ctx = context ?: return
        // The launch happens only through onConfirm, passed to ComplianceAlertConfig for the
        // MINI_PROGRAM scene.
        ComplianceAlertConfig.showIfNeeded(
            ctx,
            ComplianceAlertConfig.Scene.MINI_PROGRAM,
            onConfirm = { doOpenWxMiniProgram(ctx, data) }
        )
    }

    /**
     * 实际执行拉起微信小程序
     */
    private fun doOpenWxMiniProgram(ctx: Context, data: YpMiniInfo?) {
        // The API instance is created with a fixed app id string.
        val wxAPI = WXAPIFactory.createWXAPI(ctx, "WX_APP_ID_PLACEHOLDER")
        ("=====openWxMiniProgram===11===${data?.appId},,${data?.path}").logE()
        // A null or empty appId or path falls back to the fixed values; for example, appId "" uses
        // the fallback id while a non-empty path is kept as given.
        val req = WXLaunchMiniProgram.Req().apply {
            //这里填小程序原始id
            userName = data?.appId?.takeIf { it.isNotEmpty() } ?: "gh_placeholder"
            //点击后跳转到小程序页面路径
            path = data?.path?.takeIf { it.isNotEmpty() } ?: "/pages/index/index"
        }
        ("=====openWxMiniProgram==22====${req.userName},,${req.path}").logE()
        // Hands the launch request to WeChat through the SDK.
        wxAPI.sendReq(req)
    }
}
