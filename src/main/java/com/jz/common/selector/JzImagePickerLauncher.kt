/*
 * Shows a cancelable bottom sheet that offers camera or album, and reports the user's choice
 * through Listener.
 */
package com.jz.common.selector

import androidx.fragment.app.FragmentActivity
import com.jz.common.webview.dialog.BottomChoosePictureDialog

object JzImagePickerLauncher {
    interface Listener {
        fun onPickCamera()
        fun onPickAlbum()
        fun onCancel()
    }

    @JvmStatic
    fun show(activity: FragmentActivity, listener: Listener) {
        // The builder takes a factory lambda that creates the dialog for the given activity.
        BottomChoosePictureDialog.Builder {
            BottomChoosePictureDialog(activity)
        }
            .setCancelable(true)
            .setCancelableOnTouchOutside(true)
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup()
                // The sheet is dismissed before the tap is mapped. A popup of another type, or a
                // tap on any view other than the camera or album row, counts as a cancel.
                val dialog = popup as? BottomChoosePictureDialog
                if (dialog != null) {
                    when (view.id) {
                        dialog.viewBinding.llCamera.id -> listener.onPickCamera()
                        dialog.viewBinding.llAlbum.id -> listener.onPickAlbum()
                        else -> listener.onCancel()
                    }
                } else {
                    listener.onCancel()
                }
            }
            .build()
            // Back or a touch outside cancels the sheet without a tap: that is a cancel too.
            .apply { setOnCancelListener { listener.onCancel() } }
            .show()
    }
}
