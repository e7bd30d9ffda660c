/*
 * Binds MessageShortcut items to shortcut rows that show a label, an optional tag icon and an
 * arrow for a RecyclerView. A row whose tag text equals the fixed literal below gets a built-in
 * icon and a visible arrow, and every other row shows a remote or local tag image. setItemEnable
 * stores a flag that each bind copies onto the row, and clicks go to onItemClickListener after
 * being reported to Tracker.
 */
package com.torlanex.jlongg.main.msg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.MessageItemShortcutLayoutBinding
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.keel.model.dto.setupconfig.MessageShortcut
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter

class ShortCutWordAdapter constructor() : CommonViewBindingAdapter<MessageShortcut, MessageItemShortcutLayoutBinding>() {
  var onItemClickListener: ((MessageShortcut) -> Unit)? = null

  /**
   * Read on every bind, so a change only shows once the rows are rebound.
   */
  private var isEnable = true

  /**
   * notifyDataSetChanged rebinds every visible row so the new flag reaches itemView.isEnabled.
   */
  fun setItemEnable(enable: Boolean) {
    isEnable = enable
    notifyDataSetChanged()
  }

  override fun handleViewData(holder: ViewBindingHolder<MessageItemShortcutLayoutBinding>, itemData: MessageShortcut) {
    holder.itemView.isEnabled = isEnable
    holder.viewBinding.tvLabel.text = itemData.tag_text
    val isMatch = "常用语" == itemData.tag_text
    // Matched rows set ivTag visibility in the branch below.
    if(!isMatch) {
      if(itemData.tag_img.isNullOrEmpty()) {
        holder.viewBinding.ivTag.visibility = View.GONE
      } else {
        holder.viewBinding.ivTag.visibility = View.VISIBLE
      }
    }
    // A non-empty tag_img on an unmatched row loads through the image loader, and a matched row
    // uses the built-in drawable. Otherwise tagImageRes is used, and it overrides the GONE set
    // above: for example tagImageRes 0 keeps the icon hidden, while a positive id makes it
    // visible.
    if(itemData.tag_img.isNullOrEmpty().not() && !isMatch) {
      ImageLoaderProxy.instance().loadInto(HandleLoadImageUtils.getLoadUrl(itemData.tag_img), holder.viewBinding.ivTag, ImageLoaderOption())
    } else if(isMatch){
      holder.viewBinding.ivTag.visibility = View.VISIBLE
      holder.viewBinding.ivTag.setImageResource(R.drawable.message_ic_shortcut)
    } else {
      holder.viewBinding.ivTag.visibility = if(itemData.tagImageRes > 0) View.VISIBLE else View.GONE
      holder.viewBinding.ivTag.setImageResource(itemData.tagImageRes)
    }

    // isUp true shows the down arrow and false shows the up arrow, but the arrow is only visible
    // on a matched row.
    val upImg = if(itemData.isUp) R.drawable.icon_arrow_down_black else R.drawable.icon_arrow_up_black
    holder.viewBinding.ivLocation.setImageResource(upImg)
    holder.viewBinding.ivLocation.visibility = if(isMatch) View.VISIBLE else View.GONE

    // The listener is replaced on each bind, so a recycled holder reports the item it currently
    // shows.
    holder.itemView.setOnClickListener {
      Tracker.onClick(it)
      onItemClickListener?.invoke(itemData)
    }
  }

  override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<MessageItemShortcutLayoutBinding> {
    // Inflate the binding through its static inflate(LayoutInflater, ViewGroup, boolean) method
    val itemView = MessageItemShortcutLayoutBinding::class.java.getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType).invoke(
      MessageItemShortcutLayoutBinding::class.java,
      LayoutInflater.from(parent.context),
      parent,
      false) as MessageItemShortcutLayoutBinding
    return ViewBindingHolder(itemView)
  }
}
