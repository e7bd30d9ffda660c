/*
 * Shows a deprecated bottom-sheet dialog with two buttons that both close it and then open the
 * recruitment list page. A close icon only dismisses it. showDialog can attach a callback, and
 * onDismiss runs that callback on every close.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkDialogStickAndRefreshBinding

/** 665去掉引导刷新和置顶弹窗 */
@Deprecated(message = "665去掉引导刷新和置顶弹窗")
class DialogStickAndRefresh : BaseFragmentDialog<WorkDialogStickAndRefreshBinding>() {

    /**
     * Set only by showDialog; it stays null when no callback is passed.
     */
    private var dismissListener: (()->Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.ivClose.setOnClickListener { dismiss() }
        // Each button dismisses the dialog before navigating, so the dismiss callback runs on
        // these paths as well.
        binding.tvGoStick.setOnClickListener {
            dismiss()
            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
        }
        binding.tvGoRefresh.setOnClickListener {
            dismiss()
            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogStickAndRefreshBinding {
        return WorkDialogStickAndRefreshBinding.inflate(inflater, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs after the base class has handled the dismiss, whichever control closed
        // the dialog.
        dismissListener?.invoke()

    }

    companion object {
        fun showDialog(activity: Activity?, dismissListener:(() -> Unit)? = null): Boolean {
            // Returns false without creating a dialog when the activity is missing, destroyed or
            // finishing, so callers can tell whether the dialog was shown.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return false
            }
            val dialog = DialogStickAndRefresh()
            dialog.dismissListener = dismissListener
            // The tag is the activity's class name plus its hash code, giving one tag per activity
            // instance.
            dialog.show(activity.fragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
            return true
        }
    }
}
