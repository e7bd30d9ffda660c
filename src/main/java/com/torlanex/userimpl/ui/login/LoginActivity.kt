/*
 * Hosts the phone-number login screen. onCreate inflates the binding, styles the system bars,
 * optionally shows a close button, attaches one phone-number fragment under a fixed tag, and then
 * wires the view-model observers. A non-null login result is serialized to JSON, handed to the
 * login service if one exists, and ends the screen; an account error opens a tips dialog instead.
 * Back presses are intercepted so that two presses within two seconds exit the whole app. onResume
 * asks a scene service to read an invite code from the clipboard until that call reports success.
 */
package com.torlanex.userimpl.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import com.google.gson.Gson
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import com.jz.common.compat.service.ILoginService
import com.jz.common.compat.service.IMobLinkSceneService
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.databinding.UserActivityLoginBinding
import kotlin.system.exitProcess

/**
 * @describe 登录界面
 */
@Route(path = "/user_impl/ui/login/login_activity")
class LoginActivity : BasicActivity<LoginViewModel>() {

    private var mViewBinding: UserActivityLoginBinding? = null
    /**
     * Millis of the last back press; starting at 0 makes the first press always show the hint,
     * because the gap exceeds 2000.
     */
    private var exitTime: Long = 0 // 上次按返回键的时间
    var loginPage: String = ""
        private set
    private var phoneNumberLoginFragment: LoginPhoneNumberFragment? = null
    private var isFirstLoadPage: Boolean = true //是否首次调用onResume进入当前Activity
    override fun onResume() {
        super.onResume()
        // The clipboard check repeats on every resume until it returns true; a missing service
        // yields null, which is not true, so the flag stays set.
        if (!isFirstLoadPage) return
        val service = ServiceHelper.getServiceProvider(IMobLinkSceneService::class.java)
        if (service?.initClipInviteCode() == true) isFirstLoadPage = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = UserActivityLoginBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding?.root)
        initView()
        initObserve()
    }

    override fun createViewModel(): LoginViewModel =
        ViewModelProvider(this)[LoginViewModel::class.java]

    /**
     * 初始化视图
     */
    private fun initView() {
        mIStatusBar.immersionBar.apply {
            navigationBarColor(com.jz.userimpl.R.color.scaffold_color_ffffff)// 导航栏颜色
            statusBarDarkFont(true)// 状态栏字体深色
            fitsSystemWindows(false)
            transparentStatusBar()// 透明状态栏
        }.init()
        // Only a launch with from_login_dialog set to true makes the close button visible and lets
        // it finish this screen.
        if (intent.getBooleanExtra("from_login_dialog", false)) {
            mViewBinding?.ivCloseLogin?.visibility = View.VISIBLE
            mViewBinding?.ivCloseLogin?.setOnClickListener {
                Tracker.onClick(it)
                finish()
            }
        }
        addPhoneNumberFragment()
    }

    private fun addPhoneNumberFragment() {
        try {
            val fragmentManager: FragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Looking up the tag first reuses a fragment the manager already holds, so a second
            // copy is not stacked in the container.
            val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG)
            if (null != fragment) {
                phoneNumberLoginFragment = fragment as LoginPhoneNumberFragment
                transaction.show(fragment)
            } else {
                // -1 marks a missing container; nothing is added then, and the commit below runs
                // an empty transaction.
                val containerSrc =
                    if (mViewBinding == null) -1 else mViewBinding?.loginFragment?.id ?: -1
                val loginFragment = LoginPhoneNumberFragment()
                phoneNumberLoginFragment = loginFragment
                if (containerSrc != -1 && !phoneNumberLoginFragment!!.isAdded) {
                    transaction.add(containerSrc, loginFragment, FRAGMENT_TAG)
                }
            }
            // Committing synchronously attaches the fragment before onCreate moves on to
            // initObserve.
            transaction.commitNowAllowingStateLoss()
        } catch (e: Exception) {

        }
        // The page path is set and reported whether or not the fragment was attached.
        loginPage = "/login/mobile"
        AppMarKEventUtil.initialize().visitPage(loginPage)
    }

    private fun initObserve() {
        mViewModel?.showToast?.observe(this) {
            JgjCommonToast.instance().showShortToast(this, it, -2)
        }
        mViewModel?.loginWxBind?.observe(this) {
        }
        // Null values are ignored; the screen finishes even when no login service is available to
        // receive the data.
        mViewModel?.loginStatus?.observe(this) {
            if (null != it){
                val loginService = ServiceHelper.getServiceProvider(ILoginService::class.java)
                if (null != loginService){
                    val loginStr = Gson().toJson(it)
                    loginService.syncData(loginStr)
                }
                finish()
            }
        }
        mViewModel?.accountException?.observe(this) {
            if (it != null)
                showAccountExceptionHintDialog()
        }
    }

    /**
     * 拦截返回键：两次按下间隔不超过2秒时退出程序
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // 两次点击退出APP
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                    exitTime = System.currentTimeMillis()
                } else {
                    finishAffinity()
                    exitProcess(0) // 0代表正常退出
                }
                // The back key-down is consumed, so the default back handling never finishes this
                // screen.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 弹出账号异常提示框
     */
    private fun showAccountExceptionHintDialog(){
       LoginServiceUtil.showAccountExceptionTipsDialog(this)
    }


    fun switchLoginType(startType: String) {

    }


    companion object {
        /**
         * The same tag is used both to find an existing fragment and to add a new one.
         */
        private const val FRAGMENT_TAG = "PhoneNumberFragment"
    }
}
