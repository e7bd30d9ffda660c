/*
 * Shows a Lottie resume-card animation whose asset and play state depend on the resume
 * completeness value. A click sends visitors to a login dialog. Other users are taken to the H5
 * resume card, and a click event is reported with the page and seat from setMarkEventParams. That
 * click also sets a flag so the next refreshResumePerfectness call fetches a fresh value and
 * redraws the animation; without a prior click the call does nothing.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IUserInfoRepositoryService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkViewUserResumeCardAnimationBinding

/**
 * 简历卡片动效。根据完善度获取卡片素材
 * seat: 埋点用
 */
class UserResumeCardAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Set only by a non-visitor click, so the completeness fetch runs only after the user has
     * opened the resume card.
     */
    private var mRefresh = false
    private var mPage: String = ""
    /**
     * Until setMarkEventParams is called, click events are reported with an empty page and seat 0.
     */
    private var mSeat: Int = 0
    private lateinit var mViewBinding: WorkViewUserResumeCardAnimationBinding

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        mViewBinding = WorkViewUserResumeCardAnimationBinding.bind(inflate(context, R.layout.work_view_user_resume_card_animation, this))
        updateAnimation()
        setOnClickListener {
            // Visitors get the login dialog and mRefresh stays false, so no refresh follows.
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            mRefresh = true
            CommonH5NavigationUtil.jumpToUserCard()
            AppMarKEventUtil.initialize().clickButton(mPage, "我的简历", mSeat, "main")
        }
    }

    fun setMarkEventParams(page: String, seat: Int) {
        mPage = page
        mSeat = seat
    }

    fun refreshResumePerfectness() {
        if (!mRefresh) {
            return
        }
        // The flag is cleared only when a value arrives; if the service is missing or nothing is
        // emitted, the next call tries again.
        ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)?.refreshResumePerfectness()?.subscribe {
            mRefresh = false
            updateAnimation(it)
        }
    }

    fun updateAnimation(resumePerfectness: Int? = null) {
        // 无论简历完善度多少，都先停止当前动画，再根据最新的值重新设置动画
        pauseAnimation()
        (resumePerfectness ?: UserManager.getUserInfo()?.resumePerfectnessValue ?: 0).let {
            // Worked cases: 60 loads the normal asset and plays it; 70 loads the weaken asset and
            // plays it; 85 loads the weaken asset and does not start it.
            val lottieFile = when (it > 60) {
                true -> "lottie/work_user_resume_weaken.json"
                false -> "lottie/work_user_resume.json"
            }
            mViewBinding.lottieUserResumeCard.setAnimation(lottieFile)
            if (it >= 80) {
                pauseAnimation()
            } else {
                mViewBinding.lottieUserResumeCard.playAnimation()
            }
        }
    }

    private fun pauseAnimation() {
        // Only a running animation is cancelled and rewound to frame 0; a stopped one keeps its
        // current progress.
        if (mViewBinding.lottieUserResumeCard.isAnimating) {
            mViewBinding.lottieUserResumeCard.cancelAnimation()
            mViewBinding.lottieUserResumeCard.progress = 0f
        }
    }
}
