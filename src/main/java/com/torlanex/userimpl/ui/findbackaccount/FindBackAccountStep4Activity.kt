/*
 * Fourth recovery step: asks the user for the phone number associated with an option carried in a
 * serialized QuestionBean. It sends that number to the view model with the token and the option's
 * cid. The verify result drives navigation: a pass opens AccountUpdatePhoneActivity with the phone
 * and token. A failure shows a dialog offering to restart recovery or call customer service.
 * start() supplies the three extras this screen reads.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.torlanex.userimpl.bean.QuestionBean
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.CallPhoneUtils
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintFirstTarget
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.databinding.UserActivityFindBackAccountStep4Binding

class FindBackAccountStep4Activity : BasicUiActivity() {

    private val mViewBinding by viewBindings<UserActivityFindBackAccountStep4Binding>()

    private val mViewModel by viewModels<FindBackAccountViewModel>()

    companion object {
        @JvmStatic
        fun start(context: Context, telephone: String, token: String, option: QuestionBean) {
            context.startActivity(Intent(context, FindBackAccountStep4Activity::class.java)
                    .putExtra("telephone", telephone)
                    .putExtra("token", token)
                    .putExtra("option", option)
            )
        }
    }

    /**
     * Nullable; navigation after a successful verification is skipped if this extra is absent.
     */
    private val phone by lazy { intent.getStringExtra("telephone") }

    /**
     * Nullable; when absent, the verification request at the click handler is never sent.
     */
    private val token by lazy { intent.getStringExtra("token") }

    /**
     * Cast without a null fallback, so callers must supply "option"; it is first read when the
     * question text is built in onCreate.
     */
    private val option by lazy {
        intent.getSerializableExtra("option") as QuestionBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        subscribeUI(mViewModel)
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener {
            finish()
        }
        mViewBinding.bottom.btnBottom.text = "开始验证"
        mViewBinding.head.telephoneText.text = this.phone
        // The option's text is embedded in the prompt, and the same text is passed with the
        // theme's primary colour.
        mViewBinding.head.tvQuestion.text = "4:请输入 ".plus(option.options).plus(" 的电话号码").tintFirstTarget(option.options, ThemeUtils.getThemeColor(this, com.jz.scaffold.R.attr.colorPrimary))
        mViewBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Enables on any non-empty raw text; whitespace-only input still enables the
                // button but is rejected after trimming in the click handler.
                mViewBinding.bottom.btnBottom.isEnabled = !s?.toString().isNullOrEmpty()
            }
        })
        mViewBinding.bottom.btnBottom.setOnClickListener {
            val etPhone = mViewBinding.etPhone.text.toString().trim()
            // The empty check runs before the mobile-format check, so each case gets its own
            // message.
            when {
                etPhone.isEmpty() -> {
                    showShortToast("请输入手机号码", -2)
                }
                !etPhone.isMobile() -> {
                    showShortToast("请输入正确的电话号码", -2)
                }
                else -> {
                    // The cid from the chosen option identifies the question being answered.
                    token?.let { mViewModel.findAccountVerification(it, option.cid, etPhone) }
                }
            }
        }
        // Observed with this activity as lifecycle owner, so results arrive only while it is
        // active.
        mViewModel.verify.observe(this, Observer {
            if (it.is_pass) {
                // Both phone and token must be non-null to continue; otherwise a passing result
                // does nothing.
                phone?.let { telephone ->
                    token?.let { t -> AccountUpdatePhoneActivity.start(this, telephone, t) }
                }
            } else {

                TextContentDoubleUnfilledBtWctDialog.Builder {
                    TextContentDoubleUnfilledBtWctDialog(this)
                }
                        .setContentText("如有疑问，请联系建筑工地招聘客服!")
                        .setBottomStartBtText("重新验证".tintWeakColor(this))
                        .setBottomEndBtText("联系客服".tintPrimaryColor(this))
                        .setTitleText("验证失败")
                        .setOnDialogViewClickListener { popup, v ->
                            when (v.id) {
                                // Retry starts the flow again from FindBackAccountActivity; this
                                // activity is not finished here.
                                com.jz.scaffold.R.id.bt_bottom_start -> FindBackAccountActivity.start(this)
                                com.jz.scaffold.R.id.bt_bottom_end ->
                                    CallPhoneUtils.callPhone(this, SetupConfigManager.getCustomTelConfig())
                            }
                            // Dismisses after any click, including views matching neither id.
                            popup.dismissPopup()
                        }.build().show()
            }

        })
    }
}
