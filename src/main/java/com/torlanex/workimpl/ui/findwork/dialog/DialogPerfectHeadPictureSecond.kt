/*
 * Shows a bottom-anchored, non-cancelable confirmation of the newly saved head picture. It loads
 * the picture with 4 dp rounded corners and is opened by DialogPerfectHeadPictureFirst after a
 * successful save. Close and OK dismiss it, while tvGoMyCard opens card editing through
 * CommonH5NavigationUtil without dismissing it. The picture URL is read back from the fragment
 * arguments each time it is used.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.workimpl.databinding.WorkDialogPerfectHeadPictureSecondBinding

/**
 * 完善头像提示2
 */
class DialogPerfectHeadPictureSecond : BaseFragmentDialog<WorkDialogPerfectHeadPictureSecondBinding>() {

    /**
     * Set only by showDialog, before show() attaches the dialog. It is kept in the arguments, so a
     * dialog recreated after rotation or a process restore loads the same picture.
     */
    private var headPictureUrl: String
        get() = arguments?.getString("head_picture_url").orEmpty()
        set(value) { arguments = Bundle().apply { putString("head_picture_url", value) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
        setCancelable(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The picture is loaded before the click handlers are set, reading the URL from the
        // arguments.
        loadHeadPicture()
        binding.tvClose.setOnClickListener { dismiss() }
        binding.tvOk.setOnClickListener { dismiss() }
        // This does not call dismiss, so the dialog stays open behind the page that is opened.
        binding.tvGoMyCard.setOnClickListener { CommonH5NavigationUtil.jumpToMyCardEdit() }
    }

    private fun loadHeadPicture() {
        val imageLoaderOption = ImageLoaderOption()
        // The radius is converted from dp to pixels for the current density, so 4 dp becomes 8 px
        // at a density of 2.0.
        imageLoaderOption.roundingRadius = DisplayUtils.dp2px(activity, 4)
        ImageLoaderProxy
            .instance()
            .loadInto(HandleLoadImageUtils.getLoadUrl(headPictureUrl), binding.ivHeadPicture, imageLoaderOption)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogPerfectHeadPictureSecondBinding {
        return WorkDialogPerfectHeadPictureSecondBinding.inflate(inflater, container, false)
    }

    companion object {
        fun showDialog(activity: Activity?, headPictureUrl: String) {
            if (activity == null || activity.isDestroyed || activity.isFinishing) return
            DialogPerfectHeadPictureSecond().apply {
                // Assigning the property writes a new arguments Bundle, which must happen before
                // the show call on the next line.
                this.headPictureUrl = headPictureUrl
                show(activity.fragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
            }
        }
    }
}
