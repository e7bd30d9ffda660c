/*
 * Shows a centered promotional dialog offering a time-limited discount coupon for buying 开工豆, with
 * close, negative and positive buttons. The nested Builder stores the discount and saving texts on
 * the dialog. applyUiAttrs writes them into the two text views and shows "-" for any value that is
 * still null. On show, a modal-display event is recorded only when the currently tracked page is
 * the recruit info detail page.
 */
package com.jz.common.keel.popup

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.WindowManager

import com.jz.common.databinding.CommonDialogKgoBeanDiscountTopUpBinding
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.CenterDialog

class KgoBeanDiscountTopUpDialog(context: Context) : CenterDialog(context) {

    private var mDiscount: String? = null

    private var mSaving: String? = null

    private val mViewBinding : CommonDialogKgoBeanDiscountTopUpBinding

    init{
        mViewBinding = CommonDialogKgoBeanDiscountTopUpBinding.inflate(LayoutInflater.from(context))
            .also { setContentView(it.root) }

        // All three buttons hand the clicked view to dispatchViewClickingToDefaultListener, so a
        // handler must tell them apart by that view.
        mViewBinding.ibClose.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
        mViewBinding.ibNegative.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
        mViewBinding.ibPositive.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
    }

    /**
     * Both dimensions become WRAP_CONTENT so the window takes its layout's size. If there is no
     * window or no attributes, nothing changes.
     */
    override fun adjustWindowSize() {
        val window = getWindow()
        val lp = window?.attributes ?: return
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // With discount "8.5" and saving "12", the text reads 送你限时8.5折券 on one line and
        // 购买开工豆最高立省12元！ on the next.
        mViewBinding.tvDiscountsContent.text = "送你限时${mDiscount ?: "-"}折券\n购买开工豆最高立省${mSaving ?: "-"}元！"
        mViewBinding.tvDiscountAmount.text = "${mDiscount ?: "-"}"
    }

    override fun show() {
        super.show()
        val mrkCompatPage = MarkCompatUtil.getMarKatPage()
        // The isEmpty check also covers a null page. The page is read a second time for the event,
        // with an empty-string fallback.
        if (!TextUtils.isEmpty(mrkCompatPage) && mrkCompatPage == "/recruit/info/detail"){
            AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage() ?: "","开工豆不足")
        }
    }

    class Builder(context: Context) : CenterDialog.Builder<KgoBeanDiscountTopUpDialog>({ KgoBeanDiscountTopUpDialog(context) }) {

        fun setDiscount(district: String?): Builder {
            mDialog.mDiscount = district
            return this
        }

        fun setSaving(saving: String?): Builder {
            mDialog.mSaving = saving
            return this
        }
    }
}
