package com.torlanex.userimpl.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.databinding.UserActivityAccountUpdatePhoneBinding
import com.torlanex.userimpl.viewmodel.UpdateTelViewModel

/**
 * 更换手机号: the new number and the code sent to it ([UpdateTelViewModel]); a change the backend
 * took closes the page with the result code [UPDATE_TEL_SUCCESS].
 */
@Route(path = "/update/phone")
class UpdateTelFirstNewActivity : BasicActivity<UpdateTelViewModel>() {

    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { UserActivityAccountUpdatePhoneBinding.inflate(layoutInflater) }

    override fun createViewModel(): UpdateTelViewModel = UpdateTelViewModel(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener { finish() }
        mViewBinding.tvMsgCode.setOnClickListener {
            val phone = newPhone() ?: return@setOnClickListener
            mViewModel.notifyServerSendVerifyCode(phone)
        }
        mViewBinding.bottom.btnBottom.text = "确认更换"
        mViewBinding.bottom.btnBottom.setOnClickListener {
            val phone = newPhone() ?: return@setOnClickListener
            val code = mViewBinding.etMsgCode.text.toString().trim()
            if (code.isEmpty()) {
                showShortToast("请输入验证码", -2)
                return@setOnClickListener
            }
            mViewModel.modifyUserTelephone(code, UserManager.getUserPhone().orEmpty(), phone)
        }
        mViewModel.openNotifyServerSendVerifyCodeLiveData.observe(this) {
            if (it) showShortToast("验证码已发送", 1)
        }
        mViewModel.openModifyTelephoneResultLiveData.observe(this) {
            if (!it) return@observe
            showShortToast("手机号更换成功", 1)
            setResult(UPDATE_TEL_SUCCESS)
            finish()
        }
    }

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
