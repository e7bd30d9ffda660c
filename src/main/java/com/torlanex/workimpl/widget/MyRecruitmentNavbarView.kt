/*
 * Horizontal navigation bar for the "my recruitment" screen, with a back label, a help icon, a
 * publish button and a VIP button. The layout is inflated and the click handlers are wired once in
 * init. The publish and VIP clicks call back into lambdas the caller sets later, while the help
 * icon opens the help center directly. The VIP button text is first taken from cached user info.
 * refreshVipStatus can then update it from the user-info service, keeping a single Disposable that
 * is dropped on the next refresh or on detach.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.DrawableTools
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.WebLauncher
import com.jz.scaffold.extension.leftDrawable
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IUserInfoRepositoryService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkViewMyRecruitmentNavbarBinding
import io.reactivex.disposables.Disposable

/**
 * 我的招聘：导航栏
 */
class MyRecruitmentNavbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private lateinit var mViewBinding: WorkViewMyRecruitmentNavbarBinding
    private var mOnPublishClickListener: (() -> Unit)? = null
    private var mOnVipClickListener: (() -> Unit)? = null
    /**
     * Holds the pending VIP refresh subscription; at most one is kept, replaced by
     * refreshVipStatus and cleared on detach.
     */
    private var mDisposable: Disposable? = null

    init {
        orientation = HORIZONTAL
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here stops a late refresh result from writing to a button that is no longer on
        // screen.
        mDisposable?.dispose()
        mDisposable = null
    }

    private fun initView() {
        // 填充布局
        mViewBinding = WorkViewMyRecruitmentNavbarBinding.bind(inflate(context, R.layout.work_view_my_recruitment_navbar, this))
        // 扩大热区
        ViewUtils.expendTouchArea(mViewBinding.ivHelp, 40)
        // 事件绑定
        mViewBinding.btOpenVip.setOnClickListener { mOnVipClickListener?.invoke() }
        mViewBinding.ivHelp.setOnClickListener { WebLauncher.launchPublishRecruitmentHelpCenter(context) }
        mViewBinding.btPublishRecruitmentTop.setOnClickListener { mOnPublishClickListener?.invoke() }
        // 初始化view
        setOpenVipViewText()
    }

    fun refreshVipStatus() {
        // Cancels any earlier refresh so only the latest result sets the text.
        mDisposable?.dispose()
        // If the service provider or its stream is absent, the safe-call chain leaves mDisposable
        // null and the text unchanged.
        mDisposable = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)?.refreshVipStatus()?.subscribe {
            if (this::mViewBinding.isInitialized) {
                setOpenVipViewText(it)
            }
        }
    }

    /**
     * Gives callers direct access to child views not wrapped by the methods here.
     */
    fun getViewBinding(): WorkViewMyRecruitmentNavbarBinding = mViewBinding

    fun showBackIcon(show: Boolean) {
        mViewBinding.tvReturn.apply {
            // The 16dp gap is applied only while the back icon is shown; with no drawable the
            // padding goes back to 0.
            val padding = if (show) {
                leftDrawable = DrawableTools.getVectorDrawable(context, R.drawable.scaffold_vector_navbar_back_dark2)
                DisplayUtils.dp2px(context, 16)
            } else {
                leftDrawable = null
                0
            }
            compoundDrawablePadding = padding
        }
    }

    fun showPublishRecruitmentView() {
        mViewBinding.btPublishRecruitmentTop.visibility = VISIBLE
    }

    fun setOpenVipViewText(isVip: Boolean? = null) {
        // Resolution order is explicit argument, then cached isVip(), then false; e.g. a refresh
        // result of false shows "升级VIP" even if the cache says VIP, and no argument with no cached
        // info also gives "升级VIP".
        mViewBinding.btOpenVip.text = (isVip ?: UserManager.getUserInfoExtra()?.isVip() ?: false).let {
            when (it) {
                true -> "延长VIP"
                else -> "升级VIP"
            }
        }
    }
    /**
     * The listener is read at click time, so setting it after init takes effect; passing null
     * makes the click do nothing.
     */
    fun setOnPublishClickListener(listener: (() -> Unit)?) {
        mOnPublishClickListener = listener
    }

    fun setOnVipClickListener(listener: (() -> Unit)?) {
        mOnVipClickListener = listener
    }
}
