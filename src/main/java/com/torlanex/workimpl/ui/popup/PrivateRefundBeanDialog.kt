/*
 * Shows a centered dialog that neither back nor an outside touch can cancel, with a tip text that
 * embeds a daily refund count; the close icon dismisses it and both action buttons go to the base
 * class's default click listener.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogPrivateRefundBeanBinding

class PrivateRefundBeanDialog(context: Context) : CenterDialog(context,R.style.ScaffoldDialogCenter){
    private val mBinding = WorkDialogPrivateRefundBeanBinding.inflate(LayoutInflater.from(context))

    /**
     * Count shown in the tip; init renders the text with the default 1, so a value from
     * Builder.setRefundTotalNum reaches the text only on a later applyUiAttrs call.
     */
    private var refundTotalNum = 1

    init {
        setContentView(mBinding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        applyUiAttrs()
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mBinding.tvTipsContent.text = "建筑工地招聘检测到您通过安全号联系未接通，您可获取真实号码联系他～\n" +
                "若你不再需要联系该老板，建筑工地招聘提供每日${refundTotalNum}次的未接通退豆服务～"

        mBinding.ivClose.setOnClickListener {
            dismissPopup()
        }
        mBinding.btnRefundBean.setOnClickListener {
            dispatchViewClickingToDefaultListener(it)
        }
        mBinding.btnRealGet.setOnClickListener {
            dispatchViewClickingToDefaultListener(it)
        }
    }

    class Builder(
        context: Context,
    ) : CenterDialog.Builder<PrivateRefundBeanDialog>({
        PrivateRefundBeanDialog(context)
    }) {
        fun setRefundTotalNum(refundTotalNum: Int): Builder {
            mDialog.refundTotalNum = refundTotalNum
            return this
        }
    }

}
