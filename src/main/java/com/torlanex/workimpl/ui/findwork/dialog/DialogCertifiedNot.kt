/*
 * Shows a fragment dialog for the not-yet-verified case. Close and cancel only dismiss it, while
 * confirm dismisses it and then opens real-name verification through CommonJumpServiceUtil.
 * showDialog shows it under a tag built from the activity's class name and hash code.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jz.common.compat.util.CommonJumpServiceUtil
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.scaffold.strokeText
import com.jz.workimpl.databinding.WorkDialogNotCertifiedBinding

//我是未实名认证的弹窗
class DialogCertifiedNot : BaseFragmentDialog<WorkDialogNotCertifiedBinding>() {

	override fun initView(savedInstanceState: Bundle?) {
		// Applies strokeText with the argument 0.8f to the center text once the view is set up.
		binding.tvCenter.strokeText(0.8f)
	}

	override fun initEvent(savedInstanceState: Bundle?) {
		binding.imgClose.setOnClickListener {
			dismiss()
		}
		binding.tvCancel.setOnClickListener {
			dismiss()
		}
		binding.tvConfirm.setOnClickListener {
			dismiss()
			CommonJumpServiceUtil.jumpToRealNameAuth(activity, 0)
		}
	}

	override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogNotCertifiedBinding {
		return WorkDialogNotCertifiedBinding.inflate(inflater, container, false)
	}

	companion object {
		//我是未实名认证的弹窗
		fun showDialog(activity: Activity) {
			val dialog = DialogCertifiedNot()
			dialog.show(activity.fragmentManager, activity.javaClass.simpleName+"@"+activity.hashCode())
		}
	}
}
