/*
 * A dismissible banner inviting the user to share with friends. A tap on the body runs the host's
 * callback, sends a click tracking event, and starts sharing through a service looked up at click
 * time. A tap on the close icon only runs the close callback. An exposure event is sent when the
 * view itself becomes visible.
 */
package com.torlanex.workimpl.ui.findwork.view.streamer

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.workimpl.databinding.WorkTipsBannerInviteFriendGetBeanViewBinding

class InviteFriendGetBeanView : LinearLayout {

    private var onClickCloseListener: (() -> Unit)? = null
    private var onClickGoLookListener: (() -> Unit)? = null

    private var mActivity: Activity? = null

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

    fun setOnClickGoLookListener(onClickGoLookListener: (() -> Unit)?) {
        this.onClickGoLookListener = onClickGoLookListener
    }

    private lateinit var mViewBinding: WorkTipsBannerInviteFriendGetBeanViewBinding

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerInviteFriendGetBeanViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        initOnClickListener()
        if (context is Activity) {
            // `mActivity` is null for a non-Activity context, and that null is what gets passed to
            // `handleShare`.
            mActivity = context as Activity
        }
    }

    private fun initOnClickListener() {
        mViewBinding.ivInviteFriendClose.setOnClickListener { onClickCloseListener?.invoke() }
        // The order is host callback, then tracking, then share.
        mViewBinding.llParentInviteFriend.setOnClickListener {
            onClickGoLookListener?.invoke()
            AppMarKEventUtil.initialize().clickInfo(markMap)
            // 分享给好友
            val shareService =
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
            // The service is looked up on every click. If no provider is found, the safe call
            // skips sharing, but the callback and tracking have already run.
            shareService?.handleShare(mActivity)
        }
    }

    /**
     * 监听曝光事件
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Only this view's own change to VISIBLE triggers the exposure event.
        if (changedView is InviteFriendGetBeanView && visibility == View.VISIBLE) {
            // 曝光事件埋点
            AppMarKEventUtil.initialize().showInfo(markMap)
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * A new map is built for each event.
     */
    private val markMap: MeerkatMap
        get() = getPublicInfoMap("邀请好友_去看看")
}
