/*
 * A two-step page driven by oldPhoneChecked. In step one the phone field shows the kept number and
 * cannot be edited. The code button and the bottom button pick the number for the current step.
 * Three live data results move the page on: a sent code gives a toast, a checked old code switches
 * to step two, and a taken change saves the new number and closes the page.
 */
package com.torlanex.userimpl.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.databinding.UserActivityAccountUpdatePhoneBinding
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import com.torlanex.userimpl.viewmodel.UpdateTelViewModel

/**
 * 更换手机号, in two steps ([UpdateTelViewModel]): first the code sent to the old number, checked by the
 * backend; then the new number and the code sent to it. A change the backend took is kept as the user's
 * number (and the login page's) and closes the page with the result code [UPDATE_TEL_SUCCESS].
 */
@Route(path = "/update/phone")
class UpdateTelFirstNewActivity : BasicActivity<UpdateTelViewModel>() {

    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { UserActivityAccountUpdatePhoneBinding.inflate(layoutInflater) }

    override fun createViewModel(): UpdateTelViewModel = UpdateTelViewModel(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener { finish() }
        // A missing number becomes an empty string.
        val oldPhone = UserManager.getUserPhone().orEmpty()
        showOldPhoneStep(oldPhone)
        mViewBinding.tvMsgCode.setOnClickListener {
            // Step two sends a code only to a number that passes isMobile; newPhone has already
            // shown the toast when it returns null. Step one uses the kept number as it is.
            val phone = if (oldPhoneChecked) newPhone() ?: return@setOnClickListener else oldPhone
            mViewModel.notifyServerSendVerifyCode(phone)
        }
        mViewBinding.bottom.btnBottom.setOnClickListener {
            val phone = if (oldPhoneChecked) newPhone() ?: return@setOnClickListener else oldPhone
            val code = mViewBinding.etMsgCode.text.toString().trim()
            // The code is trimmed, and an empty one stops here before any request; its length and
            // digits are not checked.
            if (code.isEmpty()) {
                showShortToast("请输入验证码", -2)
                return@setOnClickListener
            }
            // Step two sends the old number along with the new one and the code.
            if (oldPhoneChecked) mViewModel.modifyUserTelephone(code, oldPhone, phone) else mViewModel.verifyOldTelephone(code, oldPhone)
        }
        mViewModel.openNotifyServerSendVerifyCodeLiveData.observe(this) {
            if (it) showShortToast("验证码已发送", 1)
        }
        // A false result is ignored, so the page stays on step one and the user can try again.
        mViewModel.openVerifyOldTelephoneLiveData.observe(this) {
            if (!it) return@observe
            oldPhoneChecked = true
            mViewBinding.etPhone.isEnabled = true
            // The field and the code box are cleared so the old number's code is not sent with the
            // new number.
            mViewBinding.etPhone.setText("")
            mViewBinding.etPhone.setHint(com.jz.userimpl.R.string.user_input_mobile)
            mViewBinding.etMsgCode.setText("")
            mViewBinding.bottom.btnBottom.text = "确认更换"
        }
        mViewModel.openModifyTelephoneResultLiveData.observe(this) {
            if (!it) return@observe
            // Reads the number from the field, which holds the new number in step two.
            val phone = mViewBinding.etPhone.text.toString().trim()
            UserManager.saveLoginUser(UserManager.getUserId(), phone = phone)
            LoginServiceUtil.cacheLoginPhoneNumber(phone)
            showShortToast("手机号更换成功", 1)
            // 104 tells the caller that the number changed.
            setResult(UPDATE_TEL_SUCCESS)
            finish()
        }
    }

    /** Whether the old number's code was checked (the second step shows). */
    private var oldPhoneChecked = false

    private fun showOldPhoneStep(oldPhone: String) {
        mViewBinding.etPhone.setText(oldPhone)
        mViewBinding.etPhone.isEnabled = false
        mViewBinding.bottom.btnBottom.text = "下一步"
    }

    /**
     * Returns the trimmed field text, or null after a toast when it fails isMobile.
     */
    private fun newPhone(): String? {
        val phone = mViewBinding.etPhone.text.toString().trim()
        if (!phone.isMobile()) {
            showShortToast("请输入正确的手机号码", -2)
            return null
        }
        return phone
    }

    companion object {
        const val UPDATE_TEL_SUCCESS = 104
    }
}
