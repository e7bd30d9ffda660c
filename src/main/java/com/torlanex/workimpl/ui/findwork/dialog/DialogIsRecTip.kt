/*
 * Shows a centered dialog about recommendation whose close and OK buttons dismiss it, while its
 * third button only runs a caller-supplied callback. The companion's showDialog creates the
 * dialog, stores that callback in the instance, and shows it through the activity's fragment
 * manager. The click listener reads the callback when the button is tapped.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bytedance.applog.tracker.Tracker
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.workimpl.databinding.WorkDialogRecTipBinding

class DialogIsRecTip : BaseFragmentDialog<WorkDialogRecTipBinding>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCenterShow(savedInstanceState)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogRecTipBinding =
        WorkDialogRecTipBinding.inflate(inflater, container, false)

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        binding.tvOk.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        binding.tvNotNeed.setOnClickListener {
            Tracker.onClick(it)
            // This button does not call dismiss, so whether the dialog closes depends on the
            // callback.
            closeCallBack?.invoke()
        }
    }

    private var closeCallBack: (() -> Unit)? = null

    companion object {

        fun showDialog(
            activity: Activity?,
            closeCallBack: (() -> Unit)? = null
        ): DialogIsRecTip? {
            // A null activity yields null, and nothing is shown.
            return activity?.let {
                val dialog = DialogIsRecTip()
                dialog.closeCallBack = closeCallBack
                // The tag joins the activity's class name and hash code, for example
                // "MainActivity@12345".
                dialog.show(it.fragmentManager, "${it.javaClass.simpleName}@${it.hashCode()}")
                dialog
            }
        }

    }

}
