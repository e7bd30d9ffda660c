/*
 * Each bind sets every view both ways, because rows are reused. The unread mark goes by priority:
 * a non-empty text other than "0", then a positive number when the type is number, then a dot when
 * the type is dot, and otherwise nothing.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemMineBlockFuncBinding
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo

/**
 * The cells of one mine-page function block: icon, name and the unread mark (a red dot, or the
 * unread text / number when there is one).
 */
class MineBlockCommonFuncAdapter : CommonViewBindingAdapter<MineBlockFuncCellVo, UserItemMineBlockFuncBinding>() {

    fun submitData(list: List<MineBlockFuncCellVo>?) {
        setNewDataList(list)
    }

    override fun handleViewData(holder: ViewBindingHolder<UserItemMineBlockFuncBinding>, itemData: MineBlockFuncCellVo) {
        val vb = holder.viewBinding
        vb.tvFuncName.text = itemData.name()
        loadIcon(vb.ivFuncIcon, itemData.iconCenter())
        val topRight = itemData.iconTopRight()
        // Hidden when there is no top-right icon, so a reused row does not keep the previous
        // cell's badge.
        vb.ivFuncTopRight.visibility = if (topRight == null) View.GONE else View.VISIBLE
        if (topRight != null) loadIcon(vb.ivFuncTopRight, topRight)
        val unreadText = itemData.readUnreadText()
        when {
            // The text "0" counts as no text: "3" shows "3", while "0" falls through to the number
            // or dot cases.
            !unreadText.isNullOrEmpty() && unreadText.toString() != "0" -> {
                vb.tvFuncUnread.text = unreadText
                vb.tvFuncUnread.visibility = View.VISIBLE
                vb.vFuncDot.visibility = View.GONE
            }
            // A number-type cell whose count is null or 0 falls to the last case, where no dot
            // shows either.
            itemData.unreadType() == MineBlockFuncCellVo.UNREAD_TYPE_NUMBER && (itemData.unreadTypeNum() ?: 0) > 0 -> {
                vb.tvFuncUnread.text = itemData.unreadTypeNum().toString()
                vb.tvFuncUnread.visibility = View.VISIBLE
                vb.vFuncDot.visibility = View.GONE
            }
            else -> {
                // Only the dot type shows a dot here; every other type shows no mark.
                vb.tvFuncUnread.visibility = View.GONE
                vb.vFuncDot.visibility =
                    if (itemData.unreadType() == MineBlockFuncCellVo.UNREAD_TYPE_DOT) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * An Int is a drawable resource, a String is loaded by Glide, and anything else, such as null,
     * clears the image so a reused row does not keep the old icon.
     */
    private fun loadIcon(view: android.widget.ImageView, icon: Any?) {
        when (icon) {
            is Int -> view.setImageResource(icon)
            is String -> Glide.with(view).load(icon).into(view)
            else -> view.setImageDrawable(null)
        }
    }
}
