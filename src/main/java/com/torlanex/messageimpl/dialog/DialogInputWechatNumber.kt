/*
 * showDialog creates and shows the dialog unless the activity is finishing. onCreate sets the
 * layout and wires both buttons. Confirm dismisses first and then passes the entered text to
 * onConfirm.
 */
package com.torlanex.messageimpl.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import com.jz.messageimpl.databinding.MessageDialogInputWechatNumberBinding

/** Asks for the user's WeChat number before it is exchanged in a chat; confirm hands the trimmed text on. */
class DialogInputWechatNumber(activity: Activity, private val onConfirm: (String) -> Unit) : Dialog(activity) {

    private val binding = MessageDialogInputWechatNumberBinding.inflate(LayoutInflater.from(activity))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvConfirm.setOnClickListener {
            dismiss()
            // Trimming turns " wx123 " into "wx123"; blank input reaches onConfirm as an empty
            // string.
            onConfirm(binding.etWechatNumber.text.toString().trim())
        }
    }

    companion object {
        fun showDialog(activity: Activity, onConfirm: (String) -> Unit) {
            if (activity.isFinishing) return
            DialogInputWechatNumber(activity, onConfirm).show()
        }
    }
}
