/*
 * Shows a full-width, bottom-anchored sheet that asks the user to confirm a batch reconciliation
 * charge described by a PayBatchAccountBean. onCreate first styles the window, then inflates the
 * binding and sets it as content, and then fills the text rows and wires the buttons. Confirm
 * dismisses the sheet and then calls the optional listener stored by setOnClickListener. Cancel
 * only dismisses.
 */
package com.torlanex.jlongg.new_base_ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.DialogBatchAccountBinding
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.PayBatchAccountBean
import com.jz.common.dialog.buydialog.PayWorkBeanHelp
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean

/**
 * 批量对账-弹窗提示
 */
class BatchAccountDialog(
    val mContext: Context,
    val accountBean: PayBatchAccountBean
) : Dialog(mContext) {

    private lateinit var binding: DialogBatchAccountBinding

    /**
     * Stays null until setOnClickListener is called; while null, confirm just closes the sheet.
     */
    private var onClickListener: (() -> Unit)? = null

    fun setOnClickListener(listener: () -> Unit) {
        this.onClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Window.requestFeature throws once content has
        // been set.
        initParams()
        binding = DialogBatchAccountBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        initView()
    }

    private fun initView() {
        // Opens the statement page in the H5 container with a fixed URL and no extra argument.
        binding.tvAccountDes.setOnClickListener {
            H5Helper.openH5Page(mContext, H5ParamsBean("https://h5.app.example/protocol/workCheckStatement"), null)
        }

        binding.btnCancel.setOnClickListener { dismiss() }

        binding.tvConfirm.setOnClickListener {
            // The sheet is dismissed before the callback runs, so the callback never sees it still
            // showing.
            dismiss()
            onClickListener?.invoke()
        }
        // Passes the full sentence, the count as text to match within it, and the colorPrimary
        // value resolved from the current theme.
        binding.tvAccountBean.text = PayWorkBeanHelp.setSelectedFontChangeColor(
            "批量对工需消耗 ${accountBean.consumeNum} 个开工豆",
            accountBean.consumeNum.toString(),
            ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
        )

        PayWorkBeanHelp.setAccountTextColor("对工项目：", accountBean.project, context, binding.tvWorkProject)
        PayWorkBeanHelp.setAccountTextColor("项目时间：", accountBean.times, context, binding.tvWorkTime)
        // Adds the person suffix to the count, so 5 becomes "5人".
        val numString = accountBean.number_people.toString() + "人"
        PayWorkBeanHelp.setAccountTextColor("对工人数：", numString, context, binding.tvWorkNumber)
    }

    private fun initParams() {
        window?.setWindowAnimations(R.style.ScaffoldActionSheetDialogAnimation)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)

        val lp = window?.attributes
        window?.attributes = lp
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // screen's lower edge.
        lp?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
        }
        // Replaces the default dialog frame, which removes its background and insets.
        window?.setBackgroundDrawableResource(R.color.transparent)
        // Lets the back key cancel the sheet.
        setCancelable(true)
    }

}
