/*
 * Shows account settings: a list of setting rows from the view model, and a log-out button. Row
 * clicks are routed by itemType: 1 starts WeChat binding through BindWXService, 2 opens the
 * phone-change screen, and 3 opens account unsubscribe. Log-out first shows a confirmation dialog.
 * Confirming calls accountLogout, and the mAccountLogoutResult observer set up in initData then
 * clears the session and routes to login, or toasts the server message. BindWXService is created
 * in initView and released in onDestroy.
 */
package com.torlanex.userimpl.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.userimpl.ui.adapter.UserSetAdapter
import com.torlanex.userimpl.ui.login.v2.BindWXService
import com.torlanex.userimpl.viewmodel.AccountSettingModel
import com.jz.common.compat.service.ILogoutService
import com.jz.common.compat.service.LoginNavigationService
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityAccountSettingBinding
import kotlin.LazyThreadSafetyMode.NONE

class AccountSettingActivity : BasicActivity<AccountSettingModel>() {

    /**
     * Built on the first log-out tap and reused afterwards, so its text and click handler are
     * fixed at that first build.
     */
    private var mLogoutDialog: TextContentDoubleUnfilledBtWctDialog? = null
    private val accountAdapter by lazy(NONE) {
        // Reads mViewModel.getData() once, on first access in initView. Later changes to that data
        // only show if the adapter is told.
        UserSetAdapter(mViewModel.getData())
    }
    private val mViewBinding by lazy(NONE) {
        UserActivityAccountSettingBinding.inflate(layoutInflater)
    }
    /** 关联微信: asks WeChat, and binds the WeChat user who agreed to this account. */
    private var mBindWXService: BindWXService? = null

    override fun createViewModel(): AccountSettingModel {
        return AccountSettingModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        initView()
        initData()
    }

    private fun initView() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener { v: View? ->
            Tracker.onClick(v)
            finish()
        }
        mViewBinding.rvAccountSetting.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvAccountSetting.adapter = accountAdapter
        mViewBinding.navbarView.setOnNavbarLeftClickListener { v: View? ->
            Tracker.onClick(v)
            finish()
        }
        // The callback runs after a successful bind and shows a success toast. The service is
        // given this activity, and onDestroy releases it.
        mBindWXService = BindWXService(this) {
            JgjCommonToast.instance().showShortToast(this, "关联成功", 1)
        }
        accountAdapter.onItemClickListener = {
            when (it.itemType) {
                1 -> {
                    //关联微信
                    mBindWXService?.performBind()
                }
                2 -> {
                    //更换手机号
                    startActivity(Intent(this, UpdateTelFirstNewActivity::class.java))
                }
                3 -> {
                    AccountUnsubscribeActivity.start(this)
                }
            }
        }

        mViewBinding.tvLogOut.setOnClickListener {
            Tracker.onClick(it)
            showAccountLogoutDialog()
        }
    }

    private fun initData() {
        //数据观察
        mViewModel.mAccountLogoutResult.observe(this) { respRoot ->
            if (respRoot.success()) {
                logOut()
            } else
                JgjCommonToast.instance().showShortToast(this, respRoot.msg, -2)
        }
    }

    override fun onDestroy() {
        // The bind service is released before super.onDestroy, while the activity is still valid.
        mBindWXService?.onDestroy()
        super.onDestroy()
    }

    private fun logOut() {
        // Each service lookup is null-safe. A missing provider skips only its own step, and the
        // screen still sets RESULT_OK and finishes.
        ServiceHelper.getServiceProvider(ILogoutService::class.java)?.logout()
        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
        setResult(RESULT_OK)
        finish()
    }

    private fun showAccountLogoutDialog() {
        // Only the first call builds the dialog; later calls show the same instance again.
        if (mLogoutDialog == null) {
            mLogoutDialog = TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(this)
            }
                .setContentText(
                    """
                    退出登录后不会删除任何历史数据
                    下次，登录依然可以使用本账号。
                    """.trimIndent()
                )
                .setBottomStartBtText(tintWeakColor("退出登录", this))
                .setBottomEndBtText(tintPrimaryColor("取消", this))
                .setTitleText("提示")
                .setOnDialogViewClickListener { popup, view ->
                    run {
                        // Either button closes the popup. Only the start button, labeled for
                        // log-out, calls accountLogout, and the end button just cancels.
                        popup.dismissPopup()
                        if (view.id == R.id.bt_bottom_start) {
                            mViewModel.accountLogout()
                        }
                    }
                }
                .build()
        }
        mLogoutDialog?.show()
    }
}
