/*
 * A header bar with three buttons: publish job, work record and switch role. While the app is in
 * visitor mode, each button asks for the login dialog instead of acting. A publish click goes to
 * the host callback only when tvToPublishClickType is above zero. checkMyJobBtn queries the user's
 * recruitment list off the main thread, relabels the publish button, tells the host whether any
 * project exists, and can start an endless pulse whose animator is paused and resumed with window
 * attachment. adjustToMineCard hides the side buttons and restyles the publish button centred in
 * the parent.
 */
package com.torlanex.workimpl.ui.findworker.view.published

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.dp
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.textview.setLeftSvgDrawable
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.useri.arouter.UserARouterNavigationUtils
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkViewWorkerTopTipPublishBinding
import androidx.constraintlayout.widget.ConstraintLayout

class WorkerTopTipPublishView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val mViewBinding: WorkViewWorkerTopTipPublishBinding =
        WorkViewWorkerTopTipPublishBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Gets true only when the query returned a non-empty project list; a null or empty list, or
     * any request error, gives false.
     */
    private var mCheckHusJobBtnListener: ((Boolean) -> Unit)? = null
    fun setCheckHusJobBtnListener(husJobBtnListener: (Boolean) -> Unit) {
        mCheckHusJobBtnListener = husJobBtnListener
    }

    private var mOnClickExtend: ((clickType: Int) -> Unit)? = null
    /**
     * The default of 0 means publish clicks are ignored until the host sets a positive type, which
     * is then passed on unchanged.
     */
    var tvToPublishClickType: Int = 0
    fun setOnClickExtend(onClickExtend: (clickType: Int) -> Unit) {
        mOnClickExtend = onClickExtend
    }

    init {
        initView()
    }

    private fun initView() {
        mViewBinding.tvToPublish.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()){
                // 登录弹框
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            logE("===发布测试=======未发布招工状态====")
            // A zero or negative type drops the click even when a callback is set, so the host
            // must set both.
            if (tvToPublishClickType > 0)
                mOnClickExtend?.invoke(tvToPublishClickType)
        }

        mViewBinding.ibWorkRecord.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()){
                // 登录弹框
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
            AppMarKEventUtil.initialize().reportRecordClick("/find/worker")
        }

        mViewBinding.tvSwitchRole.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()){
                // 登录弹框
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            UserARouterNavigationUtils.openUserChooseRolePage()
            AppMarKEventUtil.initialize().clickButton("main","/find/worker","切换为“工人”",54)
        }
    }

    /**
     * With isMineCard true, both the pulse and the relabelling are skipped, so a restyled card
     * keeps its own text but still reports whether projects exist.
     */
    fun checkMyJobBtn(isMineCard:Boolean = false) {
        //有动画
        if (!isMineCard){
            addScaleAnimation(mViewBinding.tvToPublish)
        }
        // The work runs on the IO scheduler and the result is delivered on the main thread, so the
        // label change and the callback below run on the UI thread.
        CommonRepository.getMyRecruit(1, 1, true)
            .exceptionSystemOrBusiness()
            .subscribeIo()
            .observeMain()
            .subscribe({
                val projectList = it.data.project_list
                if (!isMineCard){
                    // A null or empty project_list picks the first label; one or more projects
                    // pick the second.
                    mViewBinding.tvToPublish.text = if (projectList==null||projectList.isEmpty()){
                        "发布招聘岗位"
                    }   else "发布/上线岗位"
                }
                mCheckHusJobBtnListener?.invoke(!(projectList==null||projectList.isEmpty()))

            }, {
                // On error the label stays as it was and only the false result is reported.
                mCheckHusJobBtnListener?.invoke(false)
            })

    }


    /**
     * Both side buttons are always shown or hidden together.
     */
    fun setWorkRecordVisible(visible:Boolean){
        mViewBinding.ibWorkRecord.visibility = if (visible) View.VISIBLE else View.GONE
        mViewBinding.tvSwitchRole.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only visibility is changed here; a later setWorkRecordVisible(true) would show the side
     * buttons again.
     */
    fun adjustToMineCard() {
        mViewBinding.tvSwitchRole.visibility = View.GONE
        mViewBinding.ibWorkRecord.visibility = View.GONE


        mViewBinding.tvToPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mViewBinding.tvToPublish.setLeftSvgDrawable(R.drawable.scaffold_vector_add_bold_light_16dp)
        mViewBinding.tvToPublish.setTextBoldDefault()
        // Both the View minimum and the TextView minimum are set, so neither one lets the button
        // measure below 42dp.
        mViewBinding.tvToPublish.minimumHeight = 42.dp
        mViewBinding.tvToPublish.minHeight = 42.dp
        mViewBinding.tvToPublish.setPadding(32.dp,4.dp,32.dp,4.dp)
        //重置 params
        val params = (mViewBinding.tvToPublish.layoutParams as? LayoutParams)?:LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )

        // 设置约束条件：相对于父布局居中
        params.topToTop = LayoutParams.PARENT_ID
        params.bottomToBottom = LayoutParams.PARENT_ID
        params.startToStart = LayoutParams.PARENT_ID
        params.endToEnd = LayoutParams.PARENT_ID
        // With all four parent constraints set, the button is centred both ways, with 20dp of
        // space kept above and below it.
        params.setMargins(0, 20.dp, 0, 20.dp)
        // Reassigning the params is what applies the changed constraints, because editing the
        // existing object alone does not request a new layout.
        mViewBinding.tvToPublish.layoutParams = params
    }

    // 添加标志位
    private var mIsAnimating = false
    private fun addScaleAnimation(view: View) {
        // The animator repeats forever while attached, so this flag keeps repeated
        // checkMyJobBtn calls from stacking extra animators on the same view. It is never reset,
        // so at most one pulse runs per instance.
        if (mIsAnimating) return
        mIsAnimating = true
        addAnimation(view)
    }


    private var mScaleAnimator: ValueAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isStarted check keeps a running pulse from restarting. It only resumes a pulse
        // cancelled on detach, and it does nothing if no animator was ever created.
        mScaleAnimator?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelling before super stops the infinite animator from keeping the detached view and
        // its update listener alive.
        mScaleAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private fun addAnimation(view: View){
        // Pulses the button 1.0 → 1.04 → 1.0 every 800 ms. The reference is kept so the pulse
        // stops on detach and starts again on attach.
        mScaleAnimator = ValueAnimator.ofFloat(1f, 1.04f, 1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                // At 400 ms the value peaks at 1.04, so the button is drawn 4% larger around its
                // pivot before it shrinks back to 1.0 at 800 ms.
                view.scaleX = scale
                view.scaleY = scale
            }
        }
        mScaleAnimator?.start()
    }

}
