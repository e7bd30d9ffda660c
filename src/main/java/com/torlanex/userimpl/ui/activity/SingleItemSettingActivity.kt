/*
 * Shows one settings row whose title, controls and tap action depend on the handleType integer
 * read from the launching intent. onCreate reads the type before initView, so the when branch can
 * configure the row. observerData then binds the switch to the view model's pop-frame LiveData.
 * Type 1 keeps its switch state in UserSetDataStoreProxyUtil. Types 2 and 3 call getUserInfoConfig
 * on the view model, and type 3 shows a next arrow and opens AccountCancellationActivity when the
 * row is tapped.
 */
package com.torlanex.userimpl.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.torlanex.userimpl.config.UserSetDataStoreProxyUtil
import com.torlanex.userimpl.viewmodel.SingleItemSettingViewModel
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.databinding.UserActivitySingleItemSettingBinding
import kotlin.LazyThreadSafetyMode

/**
 * 描述：单一设置
 */
class SingleItemSettingActivity : BasicActivity<SingleItemSettingViewModel>() {


    /**
     * 处理类型
     * 0： 其他
     * 1： 声音设置
     * 2： 弹框设置
     * 3： 注销账号
     */
    private var handleType: Int = 0

    /**
     * NONE mode skips locking; the binding is only reached from onCreate and view listeners on the
     * main thread.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        UserActivitySingleItemSettingBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): SingleItemSettingViewModel {
        return SingleItemSettingViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        getMIStatusBar().setStatusBarColor(android.R.color.white)
        // A missing extra gives 0, which matches no branch in initView, so the row keeps its
        // layout defaults.
        handleType = intent.getIntExtra("handleType", 0)
        initView()
        observerData()
    }

    private fun observerData() {
        with(mViewModel) {
            // Observed for every type, although only types 2 and 3 call getUserInfoConfig in
            // initView.
            getOpenPopFrameLive().observe(this@SingleItemSettingActivity) {
                viewBinding.switchFindJobBtn.isOpened = it
            }
        }
    }

    private fun initView() {
        viewBinding.switchFindJobBtn.setOnTouch(true)
        viewBinding.navbarView.setOnNavbarLeftClickListener {
            finish()
        }
        when (handleType) {
            1 -> {
                viewBinding.navbarView.setNavbarTitleText("记工声音设置")
                viewBinding.tvTitle.text = "记工记账后是否有声音提示"
                viewBinding.switchFindJobBtn.visibility = View.VISIBLE
                viewBinding.ivNext.visibility = View.GONE
                viewBinding.switchFindJobBtn.isOpened = UserSetDataStoreProxyUtil.getAccountSoundValue()
            }
            2 -> {
                viewBinding.navbarView.setNavbarTitleText("弹框设置")
                viewBinding.tvTitle.text = "免费领T恤广告弹窗"
                viewBinding.switchFindJobBtn.visibility = View.VISIBLE
                viewBinding.ivNext.visibility = View.GONE
                mViewModel.getUserInfoConfig()
            }
            3 -> {
                viewBinding.navbarView.setNavbarTitleText("注销服务")
                viewBinding.tvTitle.text = "注销账号"
                viewBinding.switchFindJobBtn.visibility = View.GONE
                viewBinding.ivNext.visibility = View.VISIBLE
                mViewModel.getUserInfoConfig()
            }
        }

        viewBinding.switchFindJobBtn.setOnClickListener {
            if (handleType == 1) {
                // Type 1 flips the switch itself and stores the new value at once; for example, an
                // opened switch becomes closed and false is saved.
                viewBinding.switchFindJobBtn.isOpened = !viewBinding.switchFindJobBtn.isOpened
                UserSetDataStoreProxyUtil.setAccountSoundValue(viewBinding.switchFindJobBtn.isOpened)
            } else {
                // Other types do not flip the switch here; they send the inverse of the current
                // state, so open sends 0 and closed sends 1.
                setUserConfig(if (viewBinding.switchFindJobBtn.isOpened) 0 else 1)
            }
        }
        viewBinding.clRoot.setOnClickListener {
            if (handleType == 3) { //注销账号
                // The callback sets RESULT_OK and finishes only when the cancellation screen
                // returns RESULT_OK; any other result leaves this screen open.
                ARouterActivityResultApi.registerForActivityResult(this, Intent(this, AccountCancellationActivity::class.java)) {
                    if (it.resultCode != Activity.RESULT_OK) {
                        return@registerForActivityResult
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * The status is sent as its decimal string; for example, 0 becomes "0".
     */
    private fun setUserConfig(status: Int) {
        mViewModel.setUserInfoConfig(status.toString())
    }

}
