/*
 * Shows a bottom-sheet safety notice whose title, body and optional tip come from a
 * MessageHelpBean, with buttons to close it or phone a configured number. Callers use
 * show(helpBean), which stores the bean and logs a modal-shown event before the dialog is
 * displayed. onCreate then inflates the layout, styles the window and calls initView, which reads
 * that stored bean. onStart resizes the sheet to a fixed share of the screen height each time the
 * dialog starts.
 */
package com.torlanex.messageimpl.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.messageimpl.bean.item.MessageHelpBean
import com.jz.basic.tools.DisplayUtils
import com.jz.common.R
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CallPhoneUtils
import com.jz.messageimpl.databinding.MessageDialogSafeTipsBinding

class DialogMessageSafeTips(var mContext: Activity) : BottomSheetDialog(mContext, R.style.CommonBottomSheetDialog) {

    private var helpBean : MessageHelpBean? = null
    private lateinit var binding: MessageDialogSafeTipsBinding

    /**
     * Because initView reads helpBean here, the bean must be set through show(helpBean) before the
     * first display; with no bean the text views are left untouched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MessageDialogSafeTipsBinding.inflate(LayoutInflater.from(mContext))
        setContentView(binding.root)
        //将背景设为透明
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.let {
            //设置遮罩部分的暗度
            it.setDimAmount(0.6f)
        }
        //窗口显示在底部
        window?.attributes?.gravity = Gravity.BOTTOM
        //设置窗口宽度为全屏
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.ScaffoldActionSheetDialogAnimation)
        initView()
        initOnClickListener()
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val bottomSheetBehavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet!!)
        // Sheet height is 88% of the screen height, truncated; for example a 2000 px screen gives
        // 1760 px, which is used both as the peek height and as the sheet's fixed layout height,
        // so the sheet opens at that size.
        val height = (DisplayUtils.getScreenHeight(context) * 0.88).toInt()
        bottomSheetBehavior.peekHeight = height
        bottomSheet.layoutParams.height = height
        bottomSheetBehavior.setPeekHeight(height, true)
    }
    private fun initView(){
       helpBean?.let {
           binding.run {
               tvContent.text = Html.fromHtml(it.content)
               tvTitle.text = Html.fromHtml(it.title)
               // The tip block is hidden when safeTips is null, empty or only whitespace.
               clTipView.visibility = if (it.safeTips.isNullOrEmpty() || it.safeTips.isBlank()) View.GONE else View.VISIBLE
               tvSafeTip.text = it.safeTips
           }

       }
    }
    fun show(helpBean : MessageHelpBean) {
        this.helpBean = helpBean
        markEvent()
        super.show()
    }

    private fun initOnClickListener(){
        binding.run {
            ivClose.setOnClickListener { dismiss() }
            tvCall.setOnClickListener {
                dismiss()
                CallPhoneUtils.callPhone(context,SetupConfigManager.getCustomTelConfig())
            }
        }
    }

    private fun markEvent() {
        AppMarKEventUtil.initialize()
            .showModal("/chat","消息页_防骗指南","popup","xxfpzn")
    }
}
