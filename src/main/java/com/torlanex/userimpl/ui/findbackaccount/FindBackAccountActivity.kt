/*
 * First step of account recovery: the user enters the old phone number, which is checked with
 * isMobile and then handed to FindBackAccountStep1Activity. The screen also listens on RxBus for
 * QuestionResult and finishes itself when one arrives, so a later step can close it.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.torlanex.userimpl.bean.QuestionResult
import com.jz.common.compat.util.RxBus
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.userimpl.databinding.UserActivityFindBackAccountBinding

/**
 * 找回账号第一步
 */
class FindBackAccountActivity : BasicUiActivity() {

    private val mViewBinding by viewBindings<UserActivityFindBackAccountBinding>()

    /**
     * Subscribed in init, before onCreate, so an event posted at any point in the activity's life
     * closes it; the subscription is passed to add.
     */
    init {
        add(RxBus.getDefault().toFlowable(QuestionResult::class.java).subscribe {
            finish()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener {
            finish()
        }

        mViewBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Enabled for any non-empty text, spaces included; trimming and format are checked
                // only on click.
                mViewBinding.bottom.btnBottom.isEnabled = !s?.toString().isNullOrEmpty()
            }
        })

        mViewBinding.bottom.btnBottom.run {
            // Disabled at start because the watcher fires only on edits.
            isEnabled = false
            text = "下一步"
            setOnClickListener {
                val phone = mViewBinding.etPhone.text.toString().trim()
                // Empty input after trimming and non-mobile input each stop with their own toast;
                // only a valid number moves on to the next step.
                if (phone.isEmpty()) {
                    showShortToast("请输入原手机号码", -2)
                    return@setOnClickListener
                }
                if (!phone.isMobile()) {
                    showShortToast("请输入正确的手机号码", -2)
                    return@setOnClickListener
                }
                FindBackAccountStep1Activity.start(context, phone)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FindBackAccountActivity::class.java))
        }
    }

}
