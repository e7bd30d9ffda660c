/*
 * Centered dialog with a fixed width that shows a phone number and copies it to the clipboard on
 * tap. Callers set the number with bindPhoneNumber after construction. The dialog closes only
 * through its close or copy button.
 */
package com.jz.common.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.databinding.CommonDialogCopyPhoneBinding
import com.jz.scaffold.R
import com.jz.scaffold.getActivity
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.popup.toast.JgjWeakToast

class CopyPhoneDialog(context: Context) : CenterDialog(context, R.style.ScaffoldDialogCenterWithBackground) {
    private val mViewBinding: CommonDialogCopyPhoneBinding

    private var mPhoneNumber: String? = null

    init {
        mViewBinding = CommonDialogCopyPhoneBinding.inflate(LayoutInflater.from(context))
        setContentView(mViewBinding.root)

        applyUiAttrs()
    }

    override fun adjustWindowSize() {
        val w = window ?: return
        val lp = w.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The width of 270 is converted by dp2px, and the height wraps the content.
        lp.width = DisplayUtils.dp2px(context, 270)
        w.attributes = lp
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mViewBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        mViewBinding.tvCopyPhone.setOnClickListener {
            Tracker.onClick(it)
            // Copies whatever mPhoneNumber holds, which is null if bindPhoneNumber was never
            // called, and shows the copied toast regardless.
            KeyboardUtils.setClipboardContent(it.getActivity(), mPhoneNumber)
            JgjWeakToast.instance()
                .showShortToast(context, "电话号码已复制", 0)

            dismiss()
        }
    }

    fun bindPhoneNumber(phoneNumber: String?) {
        // The field and the displayed text are set together, so the copied value always matches
        // what the user sees.
        mPhoneNumber = phoneNumber
        mViewBinding.tvContent.text = phoneNumber
    }
}
