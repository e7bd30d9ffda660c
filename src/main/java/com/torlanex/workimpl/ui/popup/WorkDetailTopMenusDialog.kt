/*
 * Shows a deprecated bottom sheet menu with a close icon and rows for complaint, service and "not
 * interested". Only the close icon is handled here. Row clicks go to mOnClickListenerForPopup
 * together with this dialog. The Builder can show or hide the "not interested" row.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.util.Supplier

import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.view.ViewUtils
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogDetailTopMenusBinding

/**
 * 招工详情弹框-顶部菜单
 */
@Deprecated(message = "新ui见WorkDetailTopMenusPopup")
class WorkDetailTopMenusDialog(context: Context) : BottomSheetDialogTagged(context,  R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag), View.OnClickListener {

    private val mViewBinding = WorkDialogDetailTopMenusBinding.inflate(LayoutInflater.from(context))

    /**
     * Read only inside applyUiAttrs, so it must be set before that runs to take effect.
     */
    private var mShowUninterested = false

    init {
        setContentView(mViewBinding.root)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        ViewUtils.expendTouchArea(mViewBinding.ivClose, 300)

        mViewBinding.apply {
            llDetailUninterested.visibility = if (mShowUninterested) View.VISIBLE else View.GONE

            // 关闭
            ivClose.setOnClickListener { v ->
                dismiss()
            }
            llDetailComplain.setOnClickListener(this@WorkDetailTopMenusDialog)
            llDetailService.setOnClickListener(this@WorkDetailTopMenusDialog)
            llDetailUninterested.setOnClickListener(this@WorkDetailTopMenusDialog)
        }
    }

    /**
     * Gets the dialog and the clicked row; when no popup listener is set, the click is dropped.
     */
    override fun onClick(v: View) {
        mOnClickListenerForPopup?.onViewClick(this, v)
    }

    override fun fixedHeight(context: Context?) = null

    class Builder<D : WorkDetailTopMenusDialog>(supplier: Supplier<D>) :
        BottomSheetDialogTagged.Builder<D>(supplier) {

        /**
         * Has no effect when the builder holds no dialog, because of the safe call.
         */
        fun showUninterested(showUninterested: Boolean) = apply { mDialog?.mShowUninterested = showUninterested }

    }
}
