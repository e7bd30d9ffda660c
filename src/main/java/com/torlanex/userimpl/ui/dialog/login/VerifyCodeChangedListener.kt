package com.torlanex.userimpl.ui.dialog.login

import com.jz.userimpl.databinding.UserViewLoginVerificationCodeBinding
import com.torlanex.userimpl.widget.VerifyCodeEditText

/**
 * Keeps the login dialog's code as it is typed ([UserLoginDialog.mVerificationCode]); the login
 * button can be tapped once the code is complete.
 */
class VerifyCodeChangedListener(
    private val binding: UserViewLoginVerificationCodeBinding,
    private val dialog: UserLoginDialog,
) : VerifyCodeEditText.OnVerifyCodeChangedListener {

    override fun onVerifyCodeChanged(code: String, complete: Boolean) {
        dialog.mVerificationCode = code
        binding.tvLogin.isEnabled = complete
        binding.tvLogin.isChecked = complete
    }
}
