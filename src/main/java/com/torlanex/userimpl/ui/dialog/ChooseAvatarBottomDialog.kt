/*
 * Bottom sheet offering cancel, take photo and album choices for an avatar, shown with the
 * transparent, non-draggable sheet style. The content view is set in init. applyUiAttrs then
 * routes all three taps to the same popup click listener, which tells them apart by the clicked
 * view.
 */
package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.R
import com.jz.userimpl.databinding.UserDialogChooseAvatarBinding

class ChooseAvatarBottomDialog constructor(
    context: Context,
) : BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag) {

    private val mViewBinding = UserDialogChooseAvatarBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(mViewBinding.root)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mViewBinding.tvCancel.setOnClickListener {
            // Passes the dialog and the tapped view. Nothing happens when no listener is set.
            mOnClickListenerForPopup?.onViewClick(this, it)
        }
        mViewBinding.tvTakePhoto.setOnClickListener {
            mOnClickListenerForPopup?.onViewClick(this, it)
        }
        mViewBinding.tvAlbum.setOnClickListener {
            mOnClickListenerForPopup?.onViewClick(this, it)
        }
    }

    override fun fixedHeight(context: Context): Nothing? = null

    /**
     * Only narrows the base builder to this dialog type. The supplier provides the dialog
     * instance.
     */
    class Builder<D : ChooseAvatarBottomDialog>(
        supplier: Supplier<D>,
    ) : BottomSheetDialogTagged.Builder<D>(supplier)
}
