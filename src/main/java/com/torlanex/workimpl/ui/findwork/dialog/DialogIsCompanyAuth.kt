/*
 * Shows a centred fragment dialog whose close icon and confirm button both only dismiss it, so it
 * carries information and reports no choice back. showDialog shows it on the plain Activity's
 * fragmentManager, tagged with the activity class name and hash code.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.workimpl.databinding.WorkDialogIsCompanyAuthBinding

class DialogIsCompanyAuth : BaseFragmentDialog<WorkDialogIsCompanyAuthBinding>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Centres the dialog after the base setup. The saved state is passed through to the base
        // class.
        setCenterShow(savedInstanceState)
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.run {
            ivClose.setOnClickListener {
                dismiss()
            }
            tvConfirm.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogIsCompanyAuthBinding {
        return WorkDialogIsCompanyAuthBinding.inflate(inflater, container, false)
    }

    companion object {
        fun showDialog(activity: Activity) {
            DialogIsCompanyAuth().show(activity.fragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
        }
    }
}
