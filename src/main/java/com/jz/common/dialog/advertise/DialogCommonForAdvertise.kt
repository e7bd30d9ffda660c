package com.jz.common.dialog.advertise

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.databinding.CommonDialogAdvertiseBinding
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.utils.HandleLoadImageUtils

/**
 * A page's advertising popup: the first picture of the banner answer's popups (else of its
 * banners). A tap on it opens its target ([BannerJumpServiceUtil.start]) and tells [imageClick];
 * the close button tells [closeClick]; either way the popup goes and [onDismiss] is told (also
 * when the page goes). Nothing is shown, and false answered, without a picture or a page to show
 * it on.
 */
object DialogCommonForAdvertise {

    @JvmStatic
    @JvmOverloads
    fun showDialog(
        fragment: Fragment,
        banner: BannerInfoResult?,
        onDismiss: (() -> Unit)? = null,
        closeClick: (() -> Unit)? = null,
        imageClick: (() -> Unit)? = null,
    ): Boolean {
        val media = firstMedia(banner) ?: return false
        val activity = fragment.activity ?: return false
        if (!fragment.isAdded || activity.isFinishing || activity.isDestroyed) return false

        val binding = CommonDialogAdvertiseBinding.inflate(LayoutInflater.from(activity))
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        Glide.with(binding.ivAdvertise).load(HandleLoadImageUtils.getLoadUrl(media.img)).into(binding.ivAdvertise)

        binding.ivAdvertise.setOnClickListener {
            BannerJumpServiceUtil.start(media)
            imageClick?.invoke()
            dialog.dismiss()
        }
        binding.ivClose.setOnClickListener {
            closeClick?.invoke()
            dialog.dismiss()
        }
        val lifecycle = fragment.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
        }
        lifecycle.addObserver(observer)
        dialog.setOnDismissListener {
            lifecycle.removeObserver(observer)
            onDismiss?.invoke()
        }
        dialog.show()
        return true
    }

    private fun firstMedia(banner: BannerInfoResult?): BannerInfoResult.MediasInfo? {
        banner ?: return null
        return (banner.popup_list.orEmpty() + banner.banner_list.orEmpty())
            .flatMap { it.medias }.firstOrNull { it.img.isNotEmpty() }
    }
}
