/*
 * Shows a centred fragment dialog built from its own VIP layout binding, in the same way as
 * DialogIsCompanyAuth. Its close icon and confirm button both only dismiss it, and no result is
 * returned. showDialog shows it on the plain Activity's fragmentManager with a tag made from the
 * activity class name and hash code.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.workimpl.databinding.WorkDialogIsCompanyAuthVipBinding

class DialogIsCompanyAuthVip : BaseFragmentDialog<WorkDialogIsCompanyAuthVipBinding>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogIsCompanyAuthVipBinding {
        return WorkDialogIsCompanyAuthVipBinding.inflate(inflater, container, false)
    }

    companion object {
        fun showDialog(activity: Activity) {
            // A new instance is created on each call, and nothing here checks whether the activity
            // is finishing before show.
            DialogIsCompanyAuthVip().show(activity.fragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
        }
    }
}
