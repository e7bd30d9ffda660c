package com.jz.basic.popup.dialog.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.Supplier
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.basic.popup.TaggedPopup

/**
 * Base of the app's bottom sheets. As with DialogTagged, a [Builder] sets the fields and
 * [applyUiAttrs] shows them on first show. A sheet with a [fixedHeight] opens at that height,
 * fully expanded; without one it wraps its content.
 */
open class BottomSheetDialogTagged @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : BottomSheetDialog(context, themeResId), TaggedPopup {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyUiAttrs()
    }

    override fun onStart() {
        super.onStart()
        val height = fixedHeight(context)
        val sheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (height != null && sheet != null) {
            val lp = sheet.layoutParams
            lp.height = height
            sheet.layoutParams = lp
            behavior.peekHeight = height
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else if (sheet != null) {
            val lp = sheet.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            sheet.layoutParams = lp
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /** The sheet's height in px, or null to wrap its content. */
    open fun fixedHeight(context: Context?): Int? = null

    protected open fun applyUiAttrs() {}

    /** Told of the clicks the dialog hands on (set with the builder's setOnDialogViewClickListener). */
    @JvmField
    var mOnClickListenerForPopup: OnViewClickListenerForPopup? = null

    override fun dismissPopup() {
        dismiss()
    }

    open class Builder<D : BottomSheetDialogTagged?>(supplier: Supplier<D>) {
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
