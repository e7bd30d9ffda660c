/*
 * Full-width centered coupon dialog built through CenterDialog.Builder; taps on close and use are
 * forwarded to the popup click listener, and every show logs a modal event.
 */
package com.jz.common.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.DisplayUtils
import com.jz.common.databinding.CommonDialogDiscountCouponLayoutBinding
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import kotlin.LazyThreadSafetyMode

class BuyDisCountCouponDialog(mContext: Context) : CenterDialog(mContext) {
    private var mDiscountNum: Int? = null
    /**
     * Lazy with no locking; first accessed from init on the constructing thread.
     */
    private val mViewBinding: CommonDialogDiscountCouponLayoutBinding by lazy(LazyThreadSafetyMode.NONE) {
        CommonDialogDiscountCouponLayoutBinding.inflate(LayoutInflater.from(context))
    }

    init {
        setContentView(mViewBinding.root)
        // Runs during construction, when mDiscountNum is still null, so tvNum is left unchanged
        // here; a value from setDiscountInfo reaches tvNum only if applyUiAttrs runs again.
        applyUiAttrs()
    }

    override fun adjustWindowSize() {
        val w = window ?: return
        val lp = w.attributes
        // Width becomes the full screen width, and height keeps what the attributes already hold.
        lp.width = DisplayUtils.getScreenWidth(context)
        w.attributes = lp
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        mDiscountNum?.let {
            mViewBinding.tvNum.text = it.toString()
        }
        mViewBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            mOnClickListenerForPopup?.onViewClick(this, it)
        }
        mViewBinding.ivUse.setOnClickListener {
            Tracker.onClick(it)
            mOnClickListenerForPopup?.onViewClick(this, it)
        }
    }

    override fun show() {
        super.show()

        AppMarKEventUtil.initialize()
            .showModal(MarkCompatUtil.getMarKatPage(), "充值优惠")
    }

    class Builder<D : BuyDisCountCouponDialog>(supplier: Supplier<D>) :
        CenterDialog.Builder<D>(supplier) {

        fun setDiscountInfo(discountNum: Int?): Builder<D> {
            // Only stores the value; when mDialog is null this does nothing.
            mDialog?.mDiscountNum = discountNum
            return this
        }
    }
}
