package com.torlanex.workimpl.ui.popup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogKgdCouponBinding

/**
 * A centered dialog that displays a coin coupon amount and has a close button and an action
 * button. It is created through Builder, which copies the amount and both listeners onto a new
 * instance. onCreate then sets up the binding, writes the amount and connects each button to its
 * listener, which receives the dialog itself as its environment.
 */
class DialogKaiGongDouCouponPackageDialog(context: Context) : Dialog(context, R.style.ScaffoldDialogCenter){

    class Builder(private val context: Context) {
        /**
         * The default close listener dismisses the dialog; passing null to the setter leaves the
         * close button doing nothing.
         */
        private var onCloseClickListener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>? =
            OnEnvironmentClickListener { env: DialogKaiGongDouCouponPackageDialog, _: View -> env.dismiss() }

        /**
         * The action listener is null by default, so the action button does nothing until a
         * listener is set.
         */
        private var onActionClickListener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>? = null

        fun setOnCloseClickListener(listener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>?): Builder {
            this.onCloseClickListener = listener
            return this
        }

        fun setOnActionClickListener(listener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>?): Builder {
            this.onActionClickListener = listener
            return this
        }

        /**
         * Only these three values are copied onto the new instance; the dialog reads them when
         * onCreate runs.
         */
        fun build(amount: Int): DialogKaiGongDouCouponPackageDialog {
            return DialogKaiGongDouCouponPackageDialog(context).apply {
                this.amount = amount
                this._onCloseClickListener = onCloseClickListener
                this._onActionClickListener = onActionClickListener
            }
        }
    }

    private var _onCloseClickListener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>? = null

    private var _onActionClickListener: OnEnvironmentClickListener<DialogKaiGongDouCouponPackageDialog>? = null

    private var amount: Int = 0

    /**
     * The binding is inflated when the dialog is constructed, so its views already exist before
     * onCreate attaches the root.
     */
    private val mViewBinding = WorkDialogKgdCouponBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        this.setCancelable(false)
        // On the platform Dialog, setCanceledOnTouchOutside(true) also turns cancelling back on,
        // so the order of these two calls decides how the dialog ends up.
        this.setCanceledOnTouchOutside(true)

        applyUiAttrs()

        setViewListener()
    }

    fun applyUiAttrs() {
        // Shows whatever amount was set before onCreate ran; 0 is the value if build was not used.
        mViewBinding.tvAmount.text = amount.toString()

        mViewBinding.btButton.addBuyVipBtnScaleAnimation()
    }


    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener{
            // Passing this as the environment lets the listener dismiss or otherwise control this
            // same dialog.
            this._onCloseClickListener?.onSourceViewClick(this,it)
        }
        mViewBinding.btButton.setOnClickListener {
            this._onActionClickListener?.onSourceViewClick(this,it)
        }
    }
}
