/*
 * Builder stores the item listener on the dialog and hands the reasons to the dialog's adapter.
 * applyUiAttrs then attaches that adapter to the list and wires the row and close clicks.
 * ReasonAdapter shows only each bean's reason text.
 */
package com.torlanex.messageimpl.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageDialogChooseInappropriateReasonBinding
import com.jz.messageimpl.databinding.MessageItemInappropriateReasonBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.setOnItemClickListener
import com.torlanex.messageimpl.bean.MessageUninterestedReasonBean

/**
 * The sheet where a recruiter picks why a worker is unsuitable: a tap on a reason hands its
 * position to the listener and closes the sheet; the close button goes to the dialog's view click
 * listener.
 */
class ChooseInappropriateReasonDialog(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    private val mViewBinding = MessageDialogChooseInappropriateReasonBinding.inflate(LayoutInflater.from(context))
    /**
     * One adapter per dialog; addListData fills it through the Builder.
     */
    private val mAdapter = ReasonAdapter()
    /**
     * Null until the Builder sets it; a tap with no listener still closes the sheet.
     */
    private var mOnItemClickListener: ((position: Int) -> Unit)? = null

    init {
        setContentView(mViewBinding.root)
    }

    override fun fixedHeight(context: Context): Int? = null

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mViewBinding.rvReasons.adapter = mAdapter
        // The listener runs before dismiss and gets the tapped row's position, e.g. 0 for the
        // first reason.
        mViewBinding.rvReasons.setOnItemClickListener { position ->
            mOnItemClickListener?.invoke(position)
            dismiss()
        }
        // The close button does not call dismiss here; the click is passed on to the default
        // listener.
        mViewBinding.ivClose.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
    }

    private class ReasonAdapter : CommonViewBindingAdapter<MessageUninterestedReasonBean, MessageItemInappropriateReasonBinding>() {
        override fun handleViewData(holder: ViewBindingHolder<MessageItemInappropriateReasonBinding>, itemData: MessageUninterestedReasonBean) {
            holder.viewBinding.tvReason.text = itemData.reason
        }
    }

    class Builder(supplier: Supplier<ChooseInappropriateReasonDialog>) :
        BottomSheetDialogTagged.Builder<ChooseInappropriateReasonDialog>(supplier) {

        /**
         * Only one listener is kept, so a later call replaces the earlier one.
         */
        fun addOnItemClickListener(listener: (position: Int) -> Unit): Builder {
            mDialog.mOnItemClickListener = listener
            return this
        }

        fun addListData(list: List<MessageUninterestedReasonBean>): Builder {
            mDialog.mAdapter.setNewDataList(list)
            return this
        }
    }
}
