/*
 * Shows a full-width, non-cancellable dialog that points the user to a large-recharge page, and
 * logs its showing and both button clicks. Unlike the sibling dialogs, queue slot 2 is released in
 * each button handler before dismissPopup. dismiss only stores the per-user timestamp under
 * KEY_LARGE_RECHARGE plus the user id.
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
import com.jz.userimpl.databinding.UserDialogLargeRechargeDiscountBinding

class DialogLargeReChargeDiscount(context: Context): CenterDialog(context) {

    private val mViewBinding by lazy { UserDialogLargeRechargeDiscountBinding.inflate(LayoutInflater.from(context)) }

    init {
        setContentView(mViewBinding.root)
        // Called after setContentView, so the listeners and the show event work on the inflated
        // binding.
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
        // Back presses and outside taps do not close it, so the buttons are the way out.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        AppMarKEventUtil.initialize().showModal("/user/index","大额充值套餐引导")
        mViewBinding.ivClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","关闭_大额套餐",64,"popup")

            // Slot 2 is released by these two buttons, not by dismiss.
            UserDialogQueueUtil.getInstance().dequeueDialog(2)
            dismissPopup()
        }

        mViewBinding.tvNext.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/user/index","去看看_大额套餐",63,"popup")
            //跳转到h5页面
            UserStartWebUtils.startLargeRecharge(context)

            UserDialogQueueUtil.getInstance().dequeueDialog(2)
            dismissPopup()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stores the close time in milliseconds for the current user id.
        DataStoreProxy.instance().putValue(KEY_LARGE_RECHARGE + UserManager.getUserId(),  System.currentTimeMillis())
    }

    companion object{
        const val KEY_LARGE_RECHARGE = "key_large_recharge"
    }


}
