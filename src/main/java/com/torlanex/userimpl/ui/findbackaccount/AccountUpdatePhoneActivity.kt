/*
 * Lets the user replace the account's phone number: they enter a new number, request an SMS code
 * through FindBackAccountViewModel, and confirm with the number, a four-character code and the
 * token from the launching intent. The view model's msgCode LiveData starts a 60-second countdown
 * on the request label. Its changePhone LiveData shows a toast and closes the screen. Two text
 * watchers keep the confirm button enabled only while both fields hold text. codeFlag is shared by
 * the countdown and onDestroy so that only the newest countdown keeps running.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.torlanex.userimpl.bean.QuestionResult
import com.jz.common.compat.util.RxBus
import com.jz.scaffold.R
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.userimpl.databinding.UserActivityAccountUpdatePhoneBinding

/**
 * 账户修改电话号码
 */
class AccountUpdatePhoneActivity : BasicUiActivity() {
    private val mViewBinding by viewBindings<UserActivityAccountUpdatePhoneBinding>()
    /**
     * Obtained through the androidx viewModels delegate, so it is scoped to this activity.
     */
    private val mViewModel by viewModels<FindBackAccountViewModel>()

    /**
     * 验证码倒计时标识
     */
    private var codeFlag = 0

    private val phone by lazy {
        intent.getStringExtra("phone")
    }

    /**
     * Read lazily from the launching intent; it is null when the extra is absent, and then
     * confirming sends no request.
     */
    private val token by lazy {
        intent.getStringExtra("token")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        subscribeUI(mViewModel)
        // 监听电话修改状态
        mViewModel.changePhone.observe(this, Observer {
            // Any emitted value counts as success; the value itself is not inspected.
            showShortToast("电话号码已修改成功", 1)
            finish()
        })
        // 监听请求短信验证码结果
        mViewModel.msgCode.observe(this, Observer {
            // Each emission starts a new countdown, and msgCodeCountDown bumps codeFlag so that a
            // countdown already running stops on its next tick.
            msgCodeCountDown()
        })
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener {
            finish()
        }
        // 监听手机号码输入情况，并判断是否可以确认更换
        mViewBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val phone = mViewBinding.etPhone.text.toString()
                val msgCode = mViewBinding.etMsgCode.text.toString()
                // The button depends on both fields, so each watcher re-reads both; text is not
                // trimmed here, so whitespace alone enables the button and is then rejected on
                // click.
                mViewBinding.bottom.btnBottom.isEnabled = (phone.isNotEmpty() && msgCode.isNotEmpty())
            }
        })
        // 监听短信验证码输入情况，并判断是否可以电话修改
        mViewBinding.etMsgCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val phone = mViewBinding.etPhone.text.toString()
                val msgCode = mViewBinding.etMsgCode.text.toString()
                // Same rule as the phone watcher, so typing in either field updates the button.
                mViewBinding.bottom.btnBottom.isEnabled = (phone.isNotEmpty() && msgCode.isNotEmpty())
            }
        })
        // 请求验证码
        mViewBinding.tvMsgCode.setOnClickListener {
            // Same phone checks as the confirm button: empty after trimming, then isMobile, each
            // stopping with a toast before any request.
            val phone = mViewBinding.etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                showShortToast("请输入手机号码", -2)
                return@setOnClickListener
            }
            if (!phone.isMobile()) {
                showShortToast("请输入正确的手机号码", -2)
                return@setOnClickListener
            }
            mViewModel.getMsgCode(phone)
        }
        // 确认更换
        mViewBinding.bottom.btnBottom.run {
            // Starts disabled because the watchers only fire on edits, not for the initially empty
            // fields.
            isEnabled = false
            text = "确认更换"
            setOnClickListener {
                val phone = mViewBinding.etPhone.text.toString().trim()
                if (phone.isEmpty()) {
                    showShortToast("请输入手机号码", -2)
                    return@setOnClickListener
                }
                if (!phone.isMobile()) {
                    showShortToast("请输入正确的手机号码", -2)
                    return@setOnClickListener
                }
                val msgCode = mViewBinding.etMsgCode.text.toString().trim()
                if (msgCode.isEmpty()) {
                    showShortToast("请输入验证码", -2)
                    return@setOnClickListener
                }
                // Only exactly four characters pass and their content is not checked, so for
                // example "ab12" reaches the view model.
                if (msgCode.length != 4) {
                    showShortToast("请输入正确的验证码", -2)
                    return@setOnClickListener
                }
                val token = token
                // With no token extra the tap does nothing and shows no message.
                if (token != null) {
                    mViewModel.changePhone(phone, msgCode, token)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Invalidates any pending countdown runnable: its captured flag no longer equals codeFlag,
        // so it returns without touching the views.
        codeFlag++
    }

    private fun msgCodeCountDown() {
        mViewBinding.tvMsgCode.post(object : Runnable {
            var count = 60
            // Captures a fresh generation number: with codeFlag at 1 from an earlier countdown,
            // this one takes 2, and the older runnable, still holding 1, stops at its next tick.
            val flag = ++codeFlag
            override fun run() {
                if (flag != codeFlag) {
                    return
                }
                // Counts from 60 down to 1 at one-second intervals, showing "60秒 后重新发送" first; the
                // 61st run, at count 0, re-enables the label and restores its prompt and primary
                // colour.
                if (count > 0) {
                    mViewBinding.tvMsgCode.setTextColor(
                        this@AccountUpdatePhoneActivity.getThemeColor(
                            R.attr.scaffold_theme_dark_5_color
                        )
                    )
                    mViewBinding.tvMsgCode.text = "${count}秒 后重新发送"
                    mViewBinding.tvMsgCode.isEnabled = false
                    mViewBinding.tvMsgCode.postDelayed(this, 1000)
                    count--
                } else {
                    mViewBinding.tvMsgCode.setTextColor(
                        this@AccountUpdatePhoneActivity.getThemeColor(
                            R.attr.colorPrimary
                        )
                    )
                    mViewBinding.tvMsgCode.text = "点击获取验证码"
                    mViewBinding.tvMsgCode.isEnabled = true
                }
            }

        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context, phone: String, token: String) {
            // Both values travel as intent extras read lazily by phone and token; afterwards a
            // QuestionResult is posted on RxBus, which FindBackAccountActivity listens for in
            // order to finish itself.
            context.startActivity(Intent(context, AccountUpdatePhoneActivity::class.java).apply {
                putExtra("phone", phone)
                putExtra("token", token)
            })
            // 发送通知，关闭找回账号页面
            RxBus.getDefault().post(QuestionResult())
        }
    }

}
