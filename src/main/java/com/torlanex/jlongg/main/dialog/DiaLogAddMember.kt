package com.torlanex.jlongg.main.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanex.jlongg.databinding.DialogAddMemberBinding
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * Adds a member by hand: a name (required) and a phone number (an 11-digit mobile number; required
 * when [phoneRequired]). "确定" hands (phone, name, head picture, uid) to the listener — a person typed
 * in has no picture or uid yet; the caller closes the dialog.
 */
class DiaLogAddMember(context: Context, private val title: String?, private val phoneRequired: Boolean) : Dialog(context) {

    private val binding = DialogAddMemberBinding.inflate(LayoutInflater.from(context))
    private var listener: ((String?, String?, String?, String?) -> Unit)? = null

    fun setListener(listener: (phone: String?, name: String?, headPic: String?, uid: String?) -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.tvTitle.text = title
        binding.btCancel.setOnClickListener { dismiss() }
        binding.btConfirm.setOnClickListener { confirm() }
    }

    private fun confirm() {
        val name = binding.etName.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()
        if (name.isEmpty()) {
            JgjCommonToast.instance().showShortToast(context, "请输入姓名", -3)
            return
        }
        if ((phoneRequired || phone.isNotEmpty()) && !Regex("^1\\d{10}$").matches(phone)) {
            JgjCommonToast.instance().showShortToast(context, "请输入正确的手机号码", -3)
            return
        }
        listener?.invoke(phone.ifEmpty { null }, name, null, null)
    }
}
