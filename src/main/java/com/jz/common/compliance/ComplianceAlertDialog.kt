/*
 * Shows a centred dialog, 80% of the screen wide, with the given text and cancel and confirm
 * buttons. Each button reports the click to Tracker, closes the dialog, and then runs its own
 * callback.
 */
package com.jz.common.compliance

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.jz.scaffold.R

/**
 * 合规弹窗 - 统一合规提示弹窗
 * @param context 上下文
 * @param content 弹窗提示文案
 * @param onConfirm 确认按钮点击回调
 * @param onCancel 取消按钮点击回调（可选）
 */
class ComplianceAlertDialog(
    context: Context,
    private val content: String,
    private val onConfirm: () -> Unit,
    private val onCancel: (() -> Unit)? = null
) : Dialog(context, R.style.ScaffoldDialogCenter) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.jz.common.R.layout.common_dialog_compliance_alert)
        // Turning off back-press and outside-tap cancel means only the two buttons can close the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // 设置窗口参数
        window?.run {
            val params = attributes
            // For example, a 1080-pixel-wide screen gives a width of 864 pixels.
            params.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
            params.gravity = Gravity.CENTER
            attributes = params
        }

        // 设置提示文案
        findViewById<TextView>(com.jz.common.R.id.tv_compliance_content)?.text = content

        // 取消按钮
        findViewById<TextView>(com.jz.common.R.id.tv_compliance_cancel)?.setOnClickListener {
            Tracker.onClick(it)
            // The dialog closes before onCancel runs. If onCancel is null, the cancel button only
            // closes the dialog.
            dismiss()
            onCancel?.invoke()
        }

        // 确定按钮
        findViewById<TextView>(com.jz.common.R.id.tv_compliance_confirm)?.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
            // onConfirm runs only after the dialog has been dismissed.
            onConfirm()
        }
    }
}
