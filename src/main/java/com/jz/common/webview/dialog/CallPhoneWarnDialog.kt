package com.jz.common.webview.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.common.databinding.CommonDialogCallPhoneWarnBinding
import com.jz.scaffold.popup.dialog.CenterDialog

/**
 * 温馨提示 before a call goes out: a warning text with a close button and a "go on calling" button;
 * both clicks go to the dialog's click listener (builder: setOnDialogViewClickListener).
 */
class CallPhoneWarnDialog(context: Context) : CenterDialog(context) {

    val commonDialogCallPhoneWarnBinding: CommonDialogCallPhoneWarnBinding =
        CommonDialogCallPhoneWarnBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(commonDialogCallPhoneWarnBinding.root)
        commonDialogCallPhoneWarnBinding.btBottom.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
        commonDialogCallPhoneWarnBinding.ibClose.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
    }

    class Builder(supplier: Supplier<CallPhoneWarnDialog>) : CenterDialog.Builder<CallPhoneWarnDialog>(supplier)
}
