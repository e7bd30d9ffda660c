/*
 * Shows a fragment dialog for the real-name-verified case, whose close icon and cancel button both
 * just dismiss it. The companion showDialog creates it and shows it through the activity's
 * platform fragment manager.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.workimpl.databinding.WorkDialogCertifiedBinding

//我是实名认证的弹窗
class DialogCertified : BaseFragmentDialog<WorkDialogCertifiedBinding>() {

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.imgClose.setOnClickListener {
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogCertifiedBinding {
        return WorkDialogCertifiedBinding.inflate(inflater, container, false)
    }
    companion object {
        //我是实名认证的弹窗
        fun showDialog(activity: Activity) {
            val dialog = DialogCertified()
            // The tag joins the activity's class simple name and hash code, so it differs between
            // activity instances.
            dialog.show(activity.fragmentManager, activity.javaClass.simpleName+"@"+activity.hashCode())
        }
    }
}
