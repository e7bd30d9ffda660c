/*
 * Shows a fragment dialog where the user requests an SMS verification code for their own phone and
 * types it in to confirm cancelling the account. showDialog checks the activity, stores the
 * callback and shows the dialog. initView puts the user's phone into the prompt text, and
 * initEvent wires the buttons. Tapping getCodeBtn starts a request whose Disposable is kept in
 * codeDisposable, which onDestroyView also disposes, and a successful response starts a countdown
 * on the button. Confirm hands the typed code to the callback only after the dialog has been
 * dismissed.
 */
package com.torlanex.userimpl.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.RegisterTimerTextView
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserDialogAccountCancelBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 账号注销弹框
 */
class DialogAccountCancel : com.jz.common.dialog.BaseFragmentDialog<UserDialogAccountCancelBinding>() {
    /**
     * Set by showDialog before the dialog is shown; when it is null, confirm only dismisses.
     */
    private var cancelAccountListener: ((code: String?) -> Unit)? = null
    /**
     * Holds the latest code request; it is replaced on each tap and disposed when the view goes.
     */
    private var codeDisposable: Disposable? = null
    companion object {
        fun showDialog(activity: Activity?, cancelAccountListener: ((code: String?) -> Unit)? = null) {
            // A destroyed or finishing activity gets no dialog, and the callback is never called.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }
            // The tag joins the class name and hash, e.g. MainActivity@12345, so it is unique to
            // each activity instance.
            val dialog = DialogAccountCancel()
            dialog.cancelAccountListener = cancelAccountListener
            //弹窗显示
            dialog.show(activity.fragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
        }

        /** As [showDialog], for pages that name the confirmation `unsubscribe`. */
        @JvmName("showDialogToUnsubscribe")
        fun showDialog(activity: Activity?, unsubscribe: (code: String?) -> Unit) =
            showDialog(activity, cancelAccountListener = unsubscribe)
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.tvPhone.text =
            String.format(activity.getString(R.string.user_cancel_reason_content), UserManager.getUserPhone())
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.getCodeBtn.setOnClickListener {
            //获取验证码
            cancelAccountCode()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            // Only an empty field is refused; the text is not trimmed, so spaces reach the
            // callback.
            if (binding.codeEdit.text.toString().isEmpty()) {
                it.context.showShortToast("请输入验证码", -2)
                return@setOnClickListener
            }
            dismiss()
            cancelAccountListener?.invoke(binding.codeEdit.text.toString())

        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
    }

    override fun onDestroyView() {
        // Disposing before super stops a late response from starting a timer on a binding that is
        // gone.
        codeDisposable?.dispose()
        codeDisposable = null
        super.onDestroyView()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): UserDialogAccountCancelBinding {
        return UserDialogAccountCancelBinding.inflate(inflater, container, false)
    }

    private fun cancelAccountCode() {
        val phone = UserManager.getUserPhone()
        if (phone.isNullOrEmpty()) {
            return
        }
        val params: MutableMap<String, Any> = ArrayMap()
        params["telph"] = phone
        params["type"] = 4
        // Dropping the previous request first means only the newest response starts a countdown.
        codeDisposable?.dispose()
        codeDisposable = CommonRepository.getVerificationCode(params)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
            .exceptionSystemOrBusiness()
            .subscribe({
                // 60 秒倒计时，每秒刷新
                val timer = RegisterTimerTextView(60000L, 1000L,
                    binding.getCodeBtn, resources, "获取验证码")
                timer.start()
            }, {
                JgjCommonToast.instance()
                        .showShortToast(activity, it.message, -2)
                // Lets the user tap again after a failure.
                binding.getCodeBtn.isClickable = true
            })
    }
}
