package com.jz.common.webview.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.databinding.CommonDialogBottomChoosePictureBinding

/** The bottom sheet asking where a picture comes from: the camera, the album, or cancel; each click goes to the builder's listener. */
class BottomChoosePictureDialog(context: Context) : BottomSheetDialogTagged(context) {

    val viewBinding: CommonDialogBottomChoosePictureBinding = CommonDialogBottomChoosePictureBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(viewBinding.root)
        listOf(viewBinding.llCamera, viewBinding.llAlbum, viewBinding.tvCancel).forEach { v ->
            v.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this, it) }
        }
    }

    class Builder<D : BottomChoosePictureDialog?>(supplier: Supplier<D>) : BottomSheetDialogTagged.Builder<D>(supplier)
}
