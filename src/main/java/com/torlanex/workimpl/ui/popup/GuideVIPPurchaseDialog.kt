/*
 * A centered, non-cancelable dialog that prompts the user to buy an enterprise VIP; instances are
 * meant to come from Builder, which copies its options into the dialog's fields before the first
 * show. The first show() runs onCreate, which reads those fields to set the tips visibility and
 * wire the two buttons. Each show() then reports the popup status when a receipt is present,
 * starts the purchase cooldown if enabled, and logs a display event. The positive button logs a
 * click, opens an H5 page that reports back through the stored result callback, and dismisses; the
 * close button logs and dismisses.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatDialog
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogGuideVipPurchaseBinding

/**
 * 引导购买VIP弹窗
 */
class GuideVIPPurchaseDialog(context: Context) : AppCompatDialog(context, R.style.ScaffoldDialogCenter) {

    companion object {
        const val REQ_BUY_VIP: Int = 1001
    }

    private val mViewBinding by lazy {
        WorkDialogGuideVipPurchaseBinding.inflate(layoutInflater)
    }

    /**
     * Null when the context is not an Activity, such as a wrapped context; the H5 call then falls
     * back to the dialog's own context.
     */
    private var mOwner: Activity? = null
    /**
     * Tri-state: only an explicit true shows the tips, while false and null both hide them.
     */
    private var mVipExpired: Boolean? = null
    /**
     * Sent with the status feedback only when it is neither null nor empty.
     */
    private var mReceipt: String? = null
    private var mCooldown = true
    private var mCallback: ActivityResultCallback<ActivityResult>? = null

    init {
        mOwner = context as? Activity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(mViewBinding.root)

        initializeUi()
        setViewListener()
    }

    override fun show() {
        super.show()

        // TextUtils.isEmpty covers both null and "", so the feedback request is skipped in either
        // case.
        if (!TextUtils.isEmpty(mReceipt)) {
            // Subscribed with no handlers, so the result and any error are not observed here.
            CommonRepository.feedBackPopupStatus("findworker_enterprise_vip", mReceipt).subscribe()
        }
        // Runs on every show() call, not only the first, as long as cooldown was left enabled.
        if (mCooldown) {
            GuideDialogCooldownController.startVIPPurchaseCooldown()
        }

        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "购买企业VIP")
    }

    private fun initializeUi() {
        // Comparing against Boolean.TRUE handles null without a NPE, whereas a direct if on the
        // Boolean? would not compile.
        mViewBinding.tvTips.visibility = if (java.lang.Boolean.TRUE == mVipExpired) {
            View.VISIBLE
        } else {
            // INVISIBLE keeps the tips' layout space, so the dialog's size does not change with
            // the VIP state.
            View.INVISIBLE
        }
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(
                MarkCompatUtil.getMarKatPage(),
                "关闭_企业VIP",
                38,
                "popup"
            )

            dismiss()
        }
        mViewBinding.btPositive.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(
                MarkCompatUtil.getMarKatPage(),
                "去看看_企业VIP",
                37,
                "popup"
            )

            // The callback is handed to the H5 page and can fire after this dialog has been
            // dismissed on the next line.
            H5Helper.openH5Page(
                mOwner ?: context,
                H5ParamsBean(
                    "https://h5.vendor.example/enterprise/middle"
                ),
                mCallback
            )
            dismiss()
        }
    }

    class Builder(val context: Context) {
        private var vipExpired: Boolean? = null
        private var receipt: String? = null
        private var cooldown = true
        private var callback: ActivityResultCallback<ActivityResult>? = null

        fun setVipExpired(vipExpired: Boolean?): Builder {
            this.vipExpired = vipExpired

            return this
        }

        fun setReceipt(receipt: String?): Builder {
            this.receipt = receipt

            return this
        }

        fun setCooldown(cooldown: Boolean): Builder {
            this.cooldown = cooldown

            return this
        }

        fun setResultCallback(callback: ActivityResultCallback<ActivityResult>?): Builder {
            this.callback = callback

            return this
        }

        /**
         * Fields are set after construction; this still works because onCreate, which reads them,
         * only runs on the first show().
         */
        fun build(): GuideVIPPurchaseDialog {
            return GuideVIPPurchaseDialog(context).apply {
                this.mVipExpired = vipExpired
                this.mReceipt = receipt
                this.mCooldown = cooldown
                this.mCallback = callback
            }
        }
    }
}
