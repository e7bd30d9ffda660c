/*
 * Centered dialog confirming a job application. It closes itself five seconds after being shown,
 * or earlier when its close button is tapped. The auto-close runnable is posted on the root view
 * in show and removed by the close button.
 */
package com.jz.common.contact.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.core.util.Supplier
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.databinding.CommonDialogApplyJobSucceedBinding
import com.jz.scaffold.popup.dialog.CenterDialog

class ApplyJobSucceedDialog(context: Context) :
    CenterDialog(context, com.jz.scaffold.R.style.ScaffoldDialogCenter) {
    private val mViewBinding = CommonDialogApplyJobSucceedBinding.inflate(LayoutInflater.from(context))
    /**
     * The isShowing check makes a run after the dialog was already dismissed another way do
     * nothing.
     */
    private val delayRunnable = Runnable { if (isShowing) dismiss() }

    init {
        setContentView(mViewBinding.root)
    }

    override fun adjustWindowSize() {
        val window: Window = window ?: return
        val layoutParams = window.attributes
        // The width leaves 76dp of the screen width unused; the height follows the content.
        layoutParams.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 76)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        ViewUtils.expendTouchArea(mViewBinding.ibClose, 100)
        mViewBinding.ibClose.setOnClickListener {
            // Drops the pending auto-close so it cannot fire after a manual dismiss.
            mViewBinding.root.removeCallbacks(delayRunnable)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // 5 秒后自动关闭
        mViewBinding.root.postDelayed(delayRunnable, 5000L)
    }

    class Builder<D : ApplyJobSucceedDialog>(supplier: Supplier<D>) :
        CenterDialog.Builder<D>(supplier)
}
