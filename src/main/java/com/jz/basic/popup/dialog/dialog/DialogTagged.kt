package com.jz.basic.popup.dialog.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.core.util.Supplier
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.basic.popup.TaggedPopup

/**
 * Base of the app's dialogs. A dialog is made by its [Builder], which sets its fields; when it is
 * first shown, [applyUiAttrs] puts them on the views and [adjustWindowSize] sizes the window.
 */
open class DialogTagged @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : AppCompatDialog(context, themeResId), TaggedPopup {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyUiAttrs()
    }

    override fun onStart() {
        super.onStart()
        adjustWindowSize()
    }

    /** Puts what the builder set on the views; called once, when the dialog is first shown. */
    protected open fun applyUiAttrs() {}

    /** Sizes and places the window; called each time the dialog comes up. */
    protected open fun adjustWindowSize() {}

    /** Told of the clicks the dialog hands on (set with the builder's setOnDialogViewClickListener). */
    @JvmField
    var mOnClickListenerForPopup: OnViewClickListenerForPopup? = null

    /** Hands a click on one of the dialog's views to [mOnClickListenerForPopup]. */
    fun dispatchViewClickingToDefaultListener(view: View?) {
        view?.let { mOnClickListenerForPopup?.onViewClick(this, it) }
    }

    /** Whether back cancels the dialog; setting it is setCancelable. */
    var isCancelable: Boolean
        get() = mCancelable
        @JvmName("setCancelableValue") set(value) = setCancelable(value)

    override fun dismissPopup() {
        dismiss()
    }

    /**
     * Builds a dialog of type [D] made by [supplier]: subclasses' setters write into [mDialog].
     */
    open class Builder<D : DialogTagged?>(supplier: Supplier<D>) {
        @JvmField
        protected val mDialog: D = supplier.get()

        open fun setCancelable(cancelable: Boolean): Builder<D> {
            mDialog?.setCancelable(cancelable)
            return this
        }

        open fun setCancelableOnTouchOutside(cancelable: Boolean): Builder<D> {
            mDialog?.setCanceledOnTouchOutside(cancelable)
            return this
        }

        open fun setOnDialogViewClickListener(listener: OnViewClickListenerForPopup?): Builder<D> {
            mDialog?.mOnClickListenerForPopup = listener
            return this
        }

        open fun build(): D = mDialog
    }
}
