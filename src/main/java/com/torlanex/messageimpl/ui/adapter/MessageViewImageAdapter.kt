/*
 * Shows a list of image paths in image views, each loaded through the shared image loader with a
 * default large-image drawable as placeholder and failure image. Strings containing a device
 * storage path are loaded as given, and all others go through HandleLoadImageUtils.getLoadUrl
 * first. Tapping any image calls the one listener set by setOnItemClickListener, which receives no
 * item data.
 */
package com.torlanex.messageimpl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemViewImageBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter

class MessageViewImageAdapter : CommonViewBindingAdapter<String, MessageItemViewImageBinding>() {

    /**
     * Stays null until a listener is set, so taps before that do nothing.
     */
    private var closeListener: (() -> Unit)? = null

    fun setOnItemClickListener(listener: () -> Unit) {
        this.closeListener = listener
    }

    override fun handleViewData(
        holder: ViewBindingHolder<MessageItemViewImageBinding>,
        itemData: String
    ) {
        val option = ImageLoaderOption().apply {
            resFail = R.drawable.message_ic_large_image_default
            resPlaceHolder = R.drawable.message_ic_large_image_default
        }
        // For example, "/storage/emulated/0/DCIM/a.jpg" is used unchanged, while a string without
        // that fragment is converted by getLoadUrl first.
        val img = if (itemData.contains("storage/emulated")) itemData
        else HandleLoadImageUtils.getLoadUrl(itemData)
        ImageLoaderProxy.instance().loadInto(img, holder.viewBinding.viewImage, option)
        // The click listener is set again on every bind, so a recycled holder always calls the
        // current listener.
        holder.viewBinding.viewImage.setOnClickListener { closeListener?.invoke() }
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<MessageItemViewImageBinding> {
        val clazz = MessageItemViewImageBinding::class.java
        // Reflective lookup of the binding's static inflate method; it is invoked with
        // attachToParent false.
        val method = clazz.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        return ViewBindingHolder(
            method.invoke(clazz, LayoutInflater.from(parent.context), parent, false) as MessageItemViewImageBinding
        )
    }
}
