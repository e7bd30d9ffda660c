/*
 * Shows a bottom sheet listing contact reasons and reports the id of the tapped one. The Builder
 * stores the list and the listener on the dialog. Each applyUiAttrs call wires the recycler view
 * and the close icon and passes the stored list to the adapter. A tap invokes the listener with
 * the reason's id and then dismisses the dialog.
 */
package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater

import androidx.core.util.Supplier
import androidx.recyclerview.widget.LinearLayoutManager

import com.bytedance.applog.tracker.Tracker
import com.torlanex.userimpl.bean.ContactReasonDataBean
import com.torlanex.userimpl.ui.adapter.ContactReasonAdapter
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.R
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.userimpl.databinding.UserDialogContactReasonSelectorBinding

class ContactReasonSelectorDialog(private val context: Context) : BottomSheetDialogTagged(
	context,
	R.style.ScaffoldBottomSheetDialogTransparent_NotFloating_DisableDrag
) {
	private val mViewBinding =
		UserDialogContactReasonSelectorBinding.inflate(LayoutInflater.from(context)).also {
			setContentView(it.root)
			// Makes the heading bold once, at inflation.
			it.tvSelectReason.setTextBoldDefault()
		}
	private val contactReasonAdapter = ContactReasonAdapter()
	private var onSelectReasonListener: ((Int) -> Unit)? = null
	private var contactReasonDataBeans: List<ContactReasonDataBean>? = null

	override fun applyUiAttrs() {
		super.applyUiAttrs()
		initView()
	}

	/**
	 * Runs from applyUiAttrs, so the reasons must be set through the Builder before that call for
	 * them to be shown.
	 */
	private fun initView() {
		mViewBinding.rlReason.layoutManager = LinearLayoutManager(mViewBinding.rlReason.context)
		mViewBinding.rlReason.adapter = contactReasonAdapter
		//选择沟通事由
		mViewBinding.rlReason.attachOnItemClickListener {  _, position, _ ->
			val data = contactReasonDataBeans?.get(position)
			data?.also {
				// The listener gets the id before the dialog is dismissed.
				onSelectReasonListener?.invoke(it.id)
				this@ContactReasonSelectorDialog.dismiss()
			}
			true
		}
		mViewBinding.ivClose.setOnClickListener {
			Tracker.onClick(it)
			this.dismiss()
		}
		// The list may be null here, because the Builder accepts null.
		contactReasonAdapter.addNewDataList(contactReasonDataBeans)
	}

	override fun fixedHeight(context: Context): Int? = null

	class Builder<T : ContactReasonSelectorDialog>(supplier: Supplier<T>) : BottomSheetDialogTagged.Builder<T>(supplier) {
		/**
		 * 设置沟通事由列表
		 *
		 * @param configList    沟通事由列表
		 * @return
		 */
		fun setReasonList(
			configList:List<ContactReasonDataBean>?
		): Builder<T> {
			// Does nothing if the Builder holds no dialog.
			mDialog?.apply {
				contactReasonDataBeans = configList
			}
			return this
		}

		/**
		 * 选择沟通事由监听器
		 *
		 * @param listener          收到所选事由的 id
		 * @return
		 */
		fun setOnReasonListener(listener: ((Int)-> Unit)? = null): Builder<T> {
			// Calling with no argument clears the listener, so taps then only dismiss the dialog.
			mDialog?.onSelectReasonListener = listener
			return this
		}

	}
}
