/*
 * Renders system-message rows in a message list. Every row first gets a shared header: an avatar,
 * an official badge, and a sender name with a date, all taken from the item's dataJson. Where
 * dataJson gives no avatar or name, the current group info fills them in. Rows whose msgType is
 * one of two manual system message strings get view type 20, and ManuallySystemMsgViewHolder then
 * binds their body. Both view types inflate the same layout, so the header lookups and the later
 * cast always work.
 */
package com.torlanex.messageimpl.ui.adapter.system

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewbinding.ViewBinding

import com.torlanex.messageimpl.bean.BaseMessageSystemBean
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.uitls.MessageTimeUtils
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.DensityUtils
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemManuallySystemMsgBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.extension.ifNullOrEmpty

/**
 * 描述　：消息列表系统消息adapter
 *
 */
internal class JgjSystemMessageAdapter(
    private var groupInfo: GroupInfoBean?
) : CommonViewBindingAdapter<MessageInfoBean, ViewBinding>() {

    /**
     * Swaps the group data used to fill in a missing avatar or name. It then re-binds positions 0
     * through defItemCount so that headers already on screen pick up the new values.
     */
    fun setGroupInfoBean(groupInfo: GroupInfoBean?) {
        this.groupInfo = groupInfo
        // refresh
        notifyItemRangeChanged(0, defItemCount)
    }

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<ViewBinding> {
        // Both branches inflate MessageItemManuallySystemMsgBinding, so type 20 and the default
        // type differ only in the extra body binding done in handleViewData.
        return if (viewType == 20) {
            ViewBindingHolder.create(parent, MessageItemManuallySystemMsgBinding::inflate)
        } else ViewBindingHolder.create(parent, MessageItemManuallySystemMsgBinding::inflate)

    }

    override fun handleViewData(
        holder: ViewBindingHolder<ViewBinding>,
        itemData: MessageInfoBean
    ) {
        with(holder) {
            // The header is drawn for every item whatever its type, and before any body binding.
            renderingCommonView(itemView, itemData)
            when (itemViewType) {
                // Only type 20 gets a body. The cast holds because onCreateViewBindingHolder
                // inflates this binding for every view type. A new ManuallySystemMsgViewHolder
                // wrapper is built on each bind.
                20 -> (viewBinding as MessageItemManuallySystemMsgBinding).run {
                    ManuallySystemMsgViewHolder(this).bindData(itemData)
                }
            }
        }
    }

    /**
     * A missing item at this position, or any other msgType, falls through to the superclass's
     * view type.
     */
    override fun getDefItemViewType(position: Int): Int {
        getItemOrNull(position)?.run {
            when (this.msgType) {
                "manually_system_message", "manually_system_mess" ->
                    return 20
            }
        }
        return super.getDefItemViewType(position)
    }

    private fun renderingCommonView(itemView: View, itemData: MessageInfoBean) {
        val iconView = itemView.findViewById<ImageView>(R.id.iv_msg_type_icon)
        val tvOfficial = itemView.findViewById<TextView>(R.id.tv_official)
        val tvMsgTypeDate = itemView.findViewById<TextView>(R.id.tv_msg_type_date)
        // dataJson is parsed again on every bind. A null result leaves both sender fields null, so
        // the group fallbacks are used.
        val baseMessageSystemBean =
            JsonProxy.instance().fromJson(itemData.dataJson, BaseMessageSystemBean::class.java)

        // Uses the sender's header URL unless it is null or empty. Otherwise it uses the group's
        // membersHeadPic, or an empty string when there is no group info.
        val headPic = baseMessageSystemBean?.senderHeaderUrl.ifNullOrEmpty(
            (groupInfo?.membersHeadPic ?: "")
        )

        // A missing groupId counts as 0, which gets normal styling. For example, -201 shows the
        // badge with a 4dp rounded avatar, while -200 hides the badge and loads the avatar
        // plainly.
        val groupId: Long = itemData.groupId ?: 0
        // groupId 小于 -200 时显示官方标识，头像使用圆角
        tvOfficial?.visibility =
            if (groupId < -200L) View.VISIBLE else View.GONE
        if (groupId < -200L) {
            itemView.context.run {
                val options = ImageLoaderOption().apply {
                    roundingRadius = DensityUtils.dp2px(this@run, 4f)
                    // Center crop is requested only when the ImageView is already set to
                    // CENTER_CROP, so rounding keeps the view's own cropping.
                    if (iconView?.scaleType == ImageView.ScaleType.CENTER_CROP)
                        asCenterCrop()
                }
                ImageLoaderProxy.instance().loadInto(
                    this@run, HandleLoadImageUtils.getLoadUrl(headPic),
                    iconView, options
                )
            }
        } else {
            // Non-official rows load the avatar with default options and no rounding.
            itemView.context.run {
                ImageLoaderProxy.instance().loadInto(
                    this@run, HandleLoadImageUtils.getLoadUrl(headPic),
                    iconView, ImageLoaderOption()
                )
            }
        }
        // Builds "name date". The name is the sender name, falling back to the group name. A
        // missing sendTime is formatted as 0.
        tvMsgTypeDate?.text = "${
            baseMessageSystemBean?.senderName.ifNullOrEmpty(groupInfo?.groupName ?: "")
        } ${MessageTimeUtils.simpleMessageForDate(itemData.sendTime ?: 0)}"

    }
}
