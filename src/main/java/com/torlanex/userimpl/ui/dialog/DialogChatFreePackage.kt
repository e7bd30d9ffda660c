/*
 * Shows a full-width, non-cancellable promotion dialog for a chat package with the count passed
 * in, and logs its showing and each button click. The constructor stores currentNum before calling
 * applyUiAttrs, which writes it into tvNum, so that order matters. Both buttons call dismissPopup.
 * dismiss records a per-user timestamp and frees queue slot 1 in UserDialogQueueUtil.
 */
package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.GrayViewUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.userimpl.databinding.UserDialogOpenChatFreeBinding

/**
 *  畅聊卡套餐开通
 */
class DialogChatFreePackage(context: Context,currentNum : String): CenterDialog(context) {

    private val mViewBinding by lazy { UserDialogOpenChatFreeBinding.inflate(LayoutInflater.from(context)) }
    private var currentNum = "0"

    init {
        setContentView(mViewBinding.root)
        // Must run before applyUiAttrs, or tvNum would show the default "0".
        this.currentNum = currentNum
        applyUiAttrs()
        GrayViewUtil.setGray(mViewBinding.root)
    }

    override fun adjustWindowSize() {
        // Without a window there is nothing to size; only the width is set, to the screen width.
        val window = window ?: return
        val windowAttr = window.attributes
        windowAttr.width = DisplayUtils.getScreenWidth(context)
        window.setAttributes(windowAttr)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        AppMarKEventUtil.initialize().showModal("/user/index","畅聊畅打卡")
        mViewBinding.tvNum.setText(currentNum)
        mViewBinding.ivClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","畅聊畅打卡_关闭",66,"popup")
            dismissPopup()
        }

        mViewBinding.tvNext.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","畅聊畅打卡_去看看",65,"popup")
            var h5ParamsBean = H5ParamsBean("https://h5.vendor.example/activity/chatPackage?forward=/user/index")
            H5Helper.openH5Page(context,h5ParamsBean)
            dismissPopup()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The key ends with the user id, e.g. chat_free_package1001 for user 1001, so each account
        // keeps its own time.
        DataStoreProxy.instance().putValue(KEY_CHAT_FREE_PACKAGE + UserManager.getUserId(),
            System.currentTimeMillis()
        )
        UserDialogQueueUtil.getInstance().dequeueDialog(1)
    }

    companion object{
        const val KEY_CHAT_FREE_PACKAGE = "chat_free_package"
    }
}
