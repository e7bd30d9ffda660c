/*
 * Shows a centered dialog with a message and one button, and closes it after three seconds unless
 * the user closes it first. The Builder stores the texts in fields. applyUiAttrs copies those
 * fields into the views and starts the timer, and dismiss cancels the timer.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogBrowseRecruitBinding

class DialogBrowseRecruitAndWorker(context: Context) :
	CenterDialog(context, R.style.CommonDialogCenterScaleAnim) {
	
	private val mBinding = WorkDialogBrowseRecruitBinding.inflate(LayoutInflater.from(context))
	private val runnable = Runnable { dismiss() }
	private var content: String = ""
	private var buttonText: String = ""
	
	init {
		setContentView(mBinding.root)
		setCanceledOnTouchOutside(true)
		setCancelable(true)
	}
	
	override fun adjustWindowSize() {
		val dialogWindow = window
		if (dialogWindow != null) {
			dialogWindow.attributes.windowAnimations = R.style.CommonScaleAnim
			dialogWindow.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
			dialogWindow.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
			dialogWindow.attributes.gravity = Gravity.CENTER
			// Replaces the wrap-content width set above with 76 percent of the screen width in
			// whole pixels, so 1080 px gives 820.
			dialogWindow.attributes.width = context.resources.displayMetrics.widthPixels * 76 / 100
			dialogWindow.setAttributes(dialogWindow.attributes)
		}
	}
	
	override fun applyUiAttrs() {
		super.applyUiAttrs()
		mBinding.tvContent.text = content
		mBinding.tvNext.text = buttonText
		mBinding.ivClose.setOnClickListener {
			dismissPopup()
		}
		mBinding.tvNext.setOnClickListener {
			dismissPopup()
		}
		//3s弹窗消失
		mBinding.tvNext.postDelayed(runnable, 3 * 1000L)
	}
	
	override fun dismiss() {
		super.dismiss()
		// Removing the pending runnable stops the auto-dismiss from staying queued on the button's
		// view after the dialog is closed.
		mBinding.tvNext.removeCallbacks(runnable)
	}
	
	class Builder(context: Context) : CenterDialog.Builder<DialogBrowseRecruitAndWorker>(
		{ DialogBrowseRecruitAndWorker(context) }) {
		
		fun setContent(content: String): Builder {
			mDialog.content = content
			return this
		}
		
		fun setButtonText(buttonText: String): Builder {
			mDialog.buttonText = buttonText
			return this
		}
		
	}
}
