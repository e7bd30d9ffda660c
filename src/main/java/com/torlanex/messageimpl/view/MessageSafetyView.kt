/*
 * A safety-tips banner that inflates message_view_safety, animates it through
 * MsgSafetyTipsViewAnimationHelper, and, when tapped, fetches help content for the user role and
 * shows it in DialogMessageSafeTips. init must run before the animation methods so the helper has
 * its views. executeMsgSafetyTipsViewAnimation expands the tips and collapses them 2 s later, but
 * only on its first call.
 */
package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlanex.messageimpl.dialog.DialogMessageSafeTips
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.uitls.MsgSafetyTipsViewAnimationHelper
import com.jz.common.AppGlobal
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageViewSafetyBinding
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 安全提示视图
 */
class MessageSafetyView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  private val mViewBinding: MessageViewSafetyBinding =
    MessageViewSafetyBinding.bind(inflate(context, R.layout.message_view_safety, this))

  private val mMsgSafetyTipsViewAnimationHelper: MsgSafetyTipsViewAnimationHelper by lazy { MsgSafetyTipsViewAnimationHelper() }
  private var executedMsgSafetyTipsViewAnimation = false

  private var userRole: Int? = null

  fun setSafetyTipsText(text: CharSequence) {
    mViewBinding.tvSafetyTips.text = text
  }

  fun init(role: Int?) {
    userRole = role
    mMsgSafetyTipsViewAnimationHelper.init(
      this,
      mViewBinding.clSafetyTips,
      mViewBinding.flSafetyIcon,
      mViewBinding.lottieSafety
    )
    // The role is captured when init runs. A null role becomes 0, which showSafeDialog ignores, so
    // taps do nothing unless init received a nonzero role.
    mViewBinding.clSafetyTips.setOnClickListener { showSafeDialog(role ?: 0) }
    mViewBinding.flSafetyIcon.setOnClickListener { showSafeDialog(role ?: 0) }
  }

  fun executeMsgSafetyTipsViewAnimation() {
    if (executedMsgSafetyTipsViewAnimation) return
    executedMsgSafetyTipsViewAnimation = true

    // Both steps go through the view's message queue, so they run after layout; the flag above
    // stops repeat calls from queueing another expand-and-collapse pair.
    post { mMsgSafetyTipsViewAnimationHelper.autoExpandView() }
    postDelayed({ mMsgSafetyTipsViewAnimationHelper.autoCollapseView() }, 2000)
  }

  fun cancelAnimation() {
    mMsgSafetyTipsViewAnimationHelper.cancelAnimation()
  }

  fun showSafeDialog(userRole: Int?) {
    if (userRole == null || userRole == 0) {
      return
    }
    // Role 1 picks the first tip text, event value 5 and help code "637"; any other nonzero role
    // picks the second text, 4 and "641".
    val iconId = if (userRole == 1) "多问招聘细节，不向任何老板交钱" else "诚信招聘，友好交流，合法沟通"
    val mkPayStatus = (if (userRole == 1) 5 else 4)
    AppMarKEventUtil.initialize().clickButton("/chat", iconId, mkPayStatus, "main")
    val code = if (userRole == 1) "637" else "641"

    // The result is handled on the main thread. The dialog opens only on a successful response
    // that carries data while a top activity exists; errors go to the empty handler.
    HttpMessageRepository().getMessageHelpBean(code, "0")?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe({
          if (it.success()) {
            it.data?.let { data ->
              AppGlobal.getInstance().topActivityOfStack?.let { activity ->
                DialogMessageSafeTips(activity).show(data)
              }
            }
          }
        }, { })
  }
}
