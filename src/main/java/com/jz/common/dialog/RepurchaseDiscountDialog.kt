/*
 * Shows a full-width centered popup with a repurchase discount and price, and reports an analytics
 * event when it is shown and when close or receive is tapped. Builder.setDiscountInfo writes the
 * discount bean onto the dialog, applyUiAttrs reads it, and the receive tap is passed on to the
 * default click listener.
 */
package com.jz.common.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.DisplayUtils
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import com.jz.common.databinding.CommonDialogRepurchaseDiscountBinding
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import kotlin.LazyThreadSafetyMode

class RepurchaseDiscountDialog(context: Context) : CenterDialog(context) {

    /**
     * NONE mode skips locking; init first touches the binding, on the thread that constructs the
     * dialog.
     */
    private val mViewBinding: CommonDialogRepurchaseDiscountBinding by lazy(LazyThreadSafetyMode.NONE) {
        CommonDialogRepurchaseDiscountBinding.inflate(LayoutInflater.from(context))
    }

    private var mDiscountInfo: RepurchaseDiscountInfoBean? = null

    init {
        setContentView(mViewBinding.root)
        // mDiscountInfo is still null here, so this pass writes an empty discount and a "0" price;
        // the bean's values appear only if applyUiAttrs runs again after setDiscountInfo.
        applyUiAttrs()
    }

    override fun adjustWindowSize() {
        val w = window ?: return
        val lp = w.attributes
        lp.width = DisplayUtils.getScreenWidth(context)
        w.attributes = lp
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        setTextToView(
            mViewBinding.tvDiscountAmount,
            mDiscountInfo?.discount?.let {
                // A non-empty discount goes through Float, so "5" shows as "5.0" and "5.50" as
                // "5.5"; an empty string passes through unchanged.
                if (it.isNotEmpty()) it.toFloat().toString() else it
            } ?: ""
        )
        setTextToView(mViewBinding.tvAmount, (mDiscountInfo?.discountPrice ?: 0).toString())

        mViewBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            onClickButtonMarKEvent("复购弹窗关闭", 38)
            dismissPopup()
        }

        mViewBinding.ivReceive.setOnClickListener {
            Tracker.onClick(it)
            onClickButtonMarKEvent("复购弹窗开心收下", 37)
            dispatchViewClickingToDefaultListener(it)
        }

    }

    override fun show() {
        super.show()

        AppMarKEventUtil.initialize()
            .showModal(
                "/recruit/info/detail",
                "复购弹窗",
                "popup"
            )
    }

    private fun onClickButtonMarKEvent(title: String, seat: Int) {
        AppMarKEventUtil.initialize().clickButtonRealTime(
            "/recruit/info/detail",
            title,
            seat,
            "popup"
        )
    }

    class Builder<D : RepurchaseDiscountDialog>(supplier: Supplier<D>) :
        CenterDialog.Builder<D>(supplier) {

        fun setDiscountInfo(discountInfo: RepurchaseDiscountInfoBean?): Builder<D> {
            // Does nothing if the base builder holds no dialog.
            mDialog?.mDiscountInfo = discountInfo
            return this
        }
    }
}
