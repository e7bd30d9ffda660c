/*
 * Centered dialog that shows a coupon amount and passes close and action taps to listeners
 * supplied through its Builder. The Builder fills amount and both listeners, which are read only
 * in onCreate, when the text is set and the click handlers are attached. The close listener
 * defaults to dismissing the dialog, while the action listener defaults to null.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogSaveMoneyPackageCouponBinding

/**
 * 省钱券包弹窗
 */
class DialogSaveMoneyCouponPackageDialog(context: Context) : Dialog(context,
    R.style.ScaffoldDialogCenter) {
    private var amount = 0f
    private var mViewBinding: WorkDialogSaveMoneyPackageCouponBinding

    private var _onCloseClickListener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>? =
        null

    private var _onActionClickListener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>? =
        null

    init {
        // The binding is created at construction, so it already exists when onCreate attaches its
        // root view.
        mViewBinding = WorkDialogSaveMoneyPackageCouponBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        applyUiAttrs()
        setViewListener()
    }

    fun applyUiAttrs() {
        // toInt truncates toward zero, so an amount of 12.9 displays as 12.
        mViewBinding.tvAmount.text = amount.toInt().toString()
        mViewBinding.btButton.addBuyVipBtnScaleAnimation()
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            // A null listener makes the tap do nothing, and setCancelable(false) also blocks back
            // press, so passing null to setOnCloseClickListener leaves the dialog to be closed
            // only from code.
            _onCloseClickListener?.onSourceViewClick(this, it)
        }
        mViewBinding.btButton.setOnClickListener {
            _onActionClickListener?.onSourceViewClick(this, it)
        }
    }

    class Builder(private val context: Context) {

        private var onCloseClickListener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>? =
            OnEnvironmentClickListener { source, _ -> source.dismiss() }

        private var onActionClickListener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>? =
            null

        fun setOnCloseClickListener(listener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>?): Builder {
            onCloseClickListener = listener
            return this
        }

        fun setOnActionClickListener(listener: OnEnvironmentClickListener<DialogSaveMoneyCouponPackageDialog>?): Builder {
            onActionClickListener = listener
            return this
        }

        fun build(amount: Float): DialogSaveMoneyCouponPackageDialog {
            // The fields are set right after construction but before show, which works because
            // they are first read in onCreate.
            return DialogSaveMoneyCouponPackageDialog(context).apply {
                this.amount = amount
                this._onCloseClickListener = onCloseClickListener
                this._onActionClickListener = onActionClickListener
            }
        }
    }
}
