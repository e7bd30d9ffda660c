/*
 * Picks the first media with a non-empty image, searching the popup positions before the banner
 * positions. It shows that image alone in a title-less dialog with a transparent window. Nothing
 * shows when the activity is gone or finishing, the queue item has no banner, or no media has an
 * image.
 */
package com.torlanex.jlongg.account.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.common.utils.dialogqueue.QueueData

/** The record-work home's reading guide: the backend's novel popup picture; a tap opens where it leads. */
object ReadNovelGuideDialog {
    @JvmStatic
    fun showDialog(activity: Activity?, data: QueueData) {
        // A finishing or destroyed activity cannot host a dialog window; showing one there would
        // throw.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val banner = data.banner ?: return
        // Popup positions come first, so a popup image wins over a banner image. Missing lists
        // count as empty.
        val media = (banner.popup_list.orEmpty() + banner.banner_list.orEmpty())
            .flatMap { it.medias }.firstOrNull { it.img.isNotEmpty() } ?: return
        val dialog = Dialog(activity)
        val image = ImageView(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(image)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        Glide.with(image).load(HandleLoadImageUtils.getLoadUrl(media.img)).into(image)
        image.setOnClickListener {
            // Dismissed before the jump so the dialog is not left over the page it opens.
            dialog.dismiss()
            BannerJumpServiceUtil.start(media)
        }
        dialog.show()
    }
}
