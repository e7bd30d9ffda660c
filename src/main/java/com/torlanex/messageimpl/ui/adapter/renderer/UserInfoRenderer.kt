/*
 * Binds the shared parts of a chat message row: the avatar, which side's layout is visible, the
 * send time, the send-state view and the long-press handling. A long press, and a tap on the state
 * icon of a failed send, both go through performItemLongClick. That method builds the menu items,
 * hides the keyboard and, 100 ms later, shows a popup menu anchored to the message view.
 * showMessageLongClickPopupWindow places the popup below or above the message, based on how much
 * room is left above MessageActivity's bottom mask.
 */
package com.torlanex.messageimpl.ui.adapter.renderer

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.torlanex.messageimpl.bean.ItemClickBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.uitls.MessageLongClickMenuItemHelper
import com.torlanex.messageimpl.uitls.MessageShowViewUtils
import com.torlanex.messageimpl.uitls.MessageTimeUtils
import com.torlanex.messageimpl.view.MessageItemChatSendStateView
import com.torlanex.messageimpl.view.MessageLongClickMenuView
import com.torlanex.messageimpl.view.MessageLongClickPopupWindow
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.AppGlobal
import com.jz.messageimpl.R
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * 消息的小助手 用户相关渲染
 */
object UserInfoRenderer {

    /**
     * 消息用户信息渲染 对方/自己 的 头像
     */
    fun renderingUserInfo(message: MessageInfoBean, clip: UserInfoViewClip) {
        clip.avatar.loadViewData(message)
    }

    /**
     * 消息基础视图渲染 包含左布局、右布局、消息时间
     */
    fun renderingBasicView(message: MessageInfoBean, leftView: View?, rightView: View?, timeView: AppCompatTextView) {
        // Self-sent messages show rightView and hide leftView, and other messages do the reverse.
        // Either view may be null.
        leftView?.visibility = if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) View.GONE else View.VISIBLE//对方用户
        rightView?.visibility = if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) View.VISIBLE else View.GONE//当前用户
        // With no send time, timeView's text is left as it is.
        val dateBean = message.sendTime ?: return
        timeView.text = MessageTimeUtils.simpleMessageForDate(dateBean.toLong())
    }

    /**
     * 消息内容布局 长按事件设置
     */
    fun setItemLongClickListener(message: MessageInfoBean, contentView: View?) {
        contentView?.setOnLongClickListener {
            performItemLongClick(message, contentView)
            // Returning true consumes the long press, so no click fires after it.
            return@setOnLongClickListener true
        }
    }

    /**
     * 消息内容布局 点击事件设置处理
     */
    fun setOnFailedStateItemClick(message: MessageInfoBean, msgStateView: View, targetView: View) {
        // 2: 发送失败, 5: 含屏蔽词
        if ((message.msgState ?: -1) == 2 ||
            (message.isActivte ?: -1) == 5
        ) {
            // Enlarges the touch area of the small state view by 100 before the listener is
            // attached.
            ViewUtils.expendTouchArea(msgStateView, 100)
            msgStateView.setOnClickListener {
                // The fields are read again at tap time. A failed send (2) takes priority and
                // opens the same menu as a long press; otherwise the shield-word flag (5) shows a
                // toast.
                if ((message.msgState ?: -1) == 2) {
                    performItemLongClick(message, targetView)
                } else if ((message.isActivte ?: -1) == 5) {
                    JgjCommonToast.instance().showShortToast(
                        msgStateView.context,
                        msgStateView.context.getString(R.string.message_shield_words_hint),
                        -3
                    )
                }
            }
        }
    }

    /**
     * 展示消息弹窗
     */
    private fun performItemLongClick(message: MessageInfoBean, view: View) {
        val menuItems = MessageLongClickMenuItemHelper.getMenuItems(message)
        // No popup is shown if there are no menu items or no activity on the stack.
        if (menuItems.isEmpty()) return
        val topActivity = AppGlobal.getInstance().getTopActivityOfStack() ?: return
        KeyboardUtils.hideKeyboard(view)
        // The popup is posted 100 ms after the keyboard-hide call, using the activity captured at
        // the time of the click.
        view.postDelayed({
            showMessageLongClickPopupWindow(topActivity, message, menuItems, view)
        }, 100L)
    }

    /**
     * 展示消息弹窗
     */
    private fun showMessageLongClickPopupWindow(
        activity: Activity,
        message: MessageInfoBean,
        menuItems: List<ItemClickBean>,
        view: View
    ) {
        val contextView = MessageLongClickMenuView(activity)
        val window = MessageLongClickPopupWindow(activity, contextView)
        contextView.fillDataToView(view.width,
            message,
            menuItems,
            { MessageHelper.chatCopyMessage(activity, it) },
            { window.dismiss() })
        // bottomY is the screen y of the bottom mask in MessageActivity and 0 anywhere else. With
        // 0 the space test fails, so the popup opens above the message.
        val bottomY = if (activity is MessageActivity) {
            val mangeLocation = IntArray(2)
            activity.getViewBinding().bottomLayout.viewBottomMask.getLocationOnScreen(mangeLocation)
            mangeLocation[1]
        } else {
            0
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rawY = location[1]
        var rawX = location[0]
        // For the user's own messages, the popup's right edge is lined up with the view's right
        // edge. For example, x 200, width 400 and contentWidth 300 give rawX 300.
        if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) {
            rawX = location[0] + view.width - contextView.contentWidth
        }
        val altitude: Int
        // Example: with bottomY 1800, rawY 1000 and height 600, the gap is 200, which is more than
        // 50. The popup goes below at y 1612 and hideIvBottom gets true. Otherwise it is placed
        // 67dp above the view's top.
        if (bottomY - rawY - view.height > 50) {
            altitude = rawY + view.height + 12
            contextView.hideIvBottom(true)
        } else {
            altitude = rawY - DisplayUtils.dp2px(activity, 67f)
            contextView.hideIvBottom(false)
        }
        // Gravity 0 means rawX and altitude are used as screen coordinates.
        window.showAtLocation(view, 0, rawX, altitude)
    }

    /**
     * 消息发送状态
     */
    fun setMessageState(message: MessageInfoBean, view: MessageItemChatSendStateView) {
        view.setMessageState(message)
    }
}
