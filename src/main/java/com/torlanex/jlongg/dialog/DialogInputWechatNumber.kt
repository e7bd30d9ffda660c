/*
 * Shows a fragment dialog with one text field and a save button, and hands the trimmed text to a
 * caller-supplied callback. The caller goes through showDialog, which stores the callback on a new
 * instance before showing it. A text watcher keeps the save button enabled only while the field
 * holds non-blank text. Tapping save checks that state, invokes the callback and dismisses the
 * dialog. The close icon dismisses without calling back.
 */
package com.torlanex.jlongg.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.databinding.DialogInputWechatNumberBinding
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.scaffold.popup.toast.JgjCommonToast

//输入微信号 dialog
class DialogInputWechatNumber : BaseFragmentDialog<DialogInputWechatNumberBinding>() {

    /**
     * Set only by showDialog before show; when null, save just closes the dialog.
     */
    private var saveCallBack: ((loginName: String) -> Unit)? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogInputWechatNumberBinding {
        return DialogInputWechatNumberBinding.inflate(inflater!!, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Starts disabled so an untouched field cannot be saved before the watcher runs.
        binding.flSave.isEnabled = false
        binding.imgClose.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        binding.etNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Trimming every char up to a space counts blank input as empty: "   " disables
                // save, " ab " enables it.
                binding.flSave.isEnabled = editable.trim { it <= ' ' }.isNotEmpty()
            }
        })
        binding.flSave.setOnClickListener {
            Tracker.onClick(it)
            // Repeats the enabled check inside the click handler so a disabled button never
            // reaches the callback.
            if (!binding.flSave.isEnabled) return@setOnClickListener
            // This check uses the untrimmed text, so whitespace-only input gets past it; that case
            // is stopped by the enabled check above.
            if (binding.etNumber.text.isNullOrEmpty()) {
                JgjCommonToast.instance().showShortToast(activity, "请输入微信号", -2)
                return@setOnClickListener
            }
            // String.trim() here strips Unicode whitespace, which can differ slightly from the
            // watcher's character test.
            saveCallBack?.invoke(binding.etNumber.text.toString().trim())
            dismiss()
        }
    }

    companion object {
        /**
         * @param saveCallBack 保存回调
         */
        fun showDialog(
            activity: Activity?,
            saveCallBack: ((loginName: String) -> Unit)? = null
        ) {
            // Skips showing when the activity is null, destroyed or finishing; the platform
            // fragmentManager is used with an empty tag.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                val dialog: DialogInputWechatNumber = DialogInputWechatNumber()
                dialog.saveCallBack = saveCallBack
                dialog.show(activity.fragmentManager, "")
            }
        }
    }
}
