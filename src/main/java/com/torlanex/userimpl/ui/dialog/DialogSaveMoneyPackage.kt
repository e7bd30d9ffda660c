/*
 * Shows a full-width, non-cancellable dialog promoting a money-saving package with the count
 * passed in, and logs its showing and each button click. currentNum is stored before applyUiAttrs
 * runs, so tvNum gets the caller's value. The next button opens the package page through
 * UserStartWebUtils, and both buttons end with dismissPopup. dismiss stores a per-user timestamp
 * and frees queue slot 3.
 */
package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.torlanex.userimpl.utils.UserStartWebUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.GrayViewUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.userimpl.databinding.UserDialogSaveMoneyPackageBinding

/**
 * 省钱套餐开通
 */
class DialogSaveMoneyPackage(context: Context,currentNum : String): CenterDialog(context) {

    private val mViewBinding by lazy { UserDialogSaveMoneyPackageBinding.inflate(LayoutInflater.from(context)) }
    private var currentNum = "0"

    init {
        setContentView(mViewBinding.root)
        // Must come before applyUiAttrs, which reads currentNum into tvNum.
        this.currentNum = currentNum
        applyUiAttrs()
        GrayViewUtil.setGray(mViewBinding.root)
    }

    override fun adjustWindowSize() {
        val window = window ?: return
        val windowAttr = window.attributes
        windowAttr.width = DisplayUtils.getScreenWidth(context)
        window.setAttributes(windowAttr)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // With cancel and outside taps turned off, the two buttons are the way to close it.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        AppMarKEventUtil.initialize().showModal("/user/index","省钱套餐")
        mViewBinding.tvNum.setText(currentNum)
        mViewBinding.ivClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","省钱套餐_关闭",62,"popup")
            dismissPopup()
        }

        mViewBinding.tvNext.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","省钱套餐_去看看",61,"popup")
            //跳转到省钱套餐页面
            UserStartWebUtils.startSavaMoneyPackage(context)
            dismissPopup()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The key is KEY_SAVE_MONEY_PACKAGE plus the user id, e.g. save_money_package1001, and the
        // value is the time in milliseconds.
        DataStoreProxy.instance().putValue(KEY_SAVE_MONEY_PACKAGE + UserManager.getUserId(), System.currentTimeMillis())
        UserDialogQueueUtil.getInstance().dequeueDialog(3)
    }

    companion object{
        const val KEY_SAVE_MONEY_PACKAGE = "save_money_package"
    }

}
