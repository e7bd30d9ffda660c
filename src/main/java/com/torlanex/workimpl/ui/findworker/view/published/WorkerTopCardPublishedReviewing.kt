/*
 * A card view for one published recruitment entry in its reviewing state: it switches sub-views on
 * and off from the entry's flags and sends taps to other screens. The host hands over a bean
 * through setCardInfo. setCard stores it, hides every optional view, then shows the ones that
 * pub_type, is_accurate_job and new_stick_status call for, and setCardInfo then adjusts the
 * group-bomb views from mass_bomb.status. The click listeners are set once in the constructor and
 * read the stored bean, so a tap does nothing until a bean has been set.
 */
package com.torlanex.workimpl.ui.findworker.view.published

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.mypublishrecruit.MyPublishRecruitBean
import com.torlanex.workimpl.ui.findworker.FindWorkerViewModel
import com.torlanex.workimpl.ui.findworker.view.WorkerTopCardHelper
import com.torlanex.workimpl.ui.myrecruit.TrackEventCallbacks
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.jz.basic.tools.ThemeUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.getActivity
import com.jz.scaffold.getDp
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.extension.getCompactColor
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkWorkerTopCardPublishedReviewingBinding

@Deprecated("665弃用")
class WorkerTopCardPublishedReviewing : ConstraintLayout, IPublishedView {

    private var mViewBinding: WorkWorkerTopCardPublishedReviewingBinding? = null
    /**
     * Set by setCard and read by every click listener, so each tap acts on the most recent entry
     * shown; while it is null the listeners skip their work.
     */
    private var projectInfo: MyPublishRecruitBean.ProjectListBean? = null

    private var mFindWorkerViewModel: FindWorkerViewModel? = null

    private var event: TrackEventCallbacks? = null

    /**
     * False until isFindWorker(true) is called; it picks the second argument given to
     * navigationStickPage, 5 when true and 3 otherwise.
     */
    private var findWorkerPage = false

    private var callbacks: WorkTopCardPublishedCallbacks? = null

    override fun isFindWorker(findWorkerPage: Boolean) {
        this.findWorkerPage = findWorkerPage
    }

    override fun setCallBacks(callbacks: WorkTopCardPublishedCallbacks) {
        this.callbacks = callbacks
    }

    override fun setEvent(event: TrackEventCallbacks) {
        this.event = event
    }

    override fun getContentView(): WorkerTopCardPublishedReviewing {
        return this
    }

    @JvmOverloads
    constructor(context: Context, attributes: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attributes, defStyle
    ) {
        // Inflating with this card as the root attaches the layout to the card and returns the
        // card, so the binding is bound to the card's own views.
        View.inflate(context, R.layout.work_worker_top_card_published_reviewing, this).apply {
            mViewBinding = WorkWorkerTopCardPublishedReviewingBinding.bind(this)
        }
        // Runs after binding so the listeners attach to views that already exist.
        initView()
    }

    private fun initView() {
        mViewBinding?.tvSubscribe?.setOnClickListener {
            projectInfo?.let { info ->
                when (info.new_stick_status) {
                    5 -> { //未置顶-预约置顶
                        val pid = info.pid
                        // An entry with a positive enterprise_id gets only a toast, and the stick
                        // page is not opened for it.
                        if (info.enterprise_id > 0) {
                            context?.showShortToast("该工种已更新为专区工种，请进入企业专区重新发布招工信息")
                        } else {
                            navigationStickPage(pid.toLong(), if (findWorkerPage) 5 else 3, true)
                        }
                    }
                    6 -> { //预约中-取消预约
                        showTipsDialog()
                    }
                }
            }
        }

        // The root is the card itself, so a tap anywhere the child views do not handle opens the
        // detail screen with pid as a string.
        mViewBinding?.root?.setOnClickListener {
            projectInfo?.let { info ->
                val projectId = info.pid
                getActivity(this)?.let {
                    // The detail screen opens only when the host activity is a FragmentActivity;
                    // any other host ignores the tap.
                    if (it is FragmentActivity) WorkARouteNavigationUtil.navigationWorkDetailActivity(it, projectId.toString())
                }
            }
        }

        mViewBinding?.tvGroupBomb?.setOnClickListener {
            projectInfo?.let { value ->
                val text = mViewBinding?.tvGroupBomb?.text?.toString() ?: ""
                // The route follows the button's current label: one label opens the group-bomb
                // chat route with pid, the other opens the H5 page, and any other label does
                // nothing.
                if (text == "查看群发") {
                    ARouter.getInstance()
                        .build("/message/chat/group_bomb")
                        .withInt("bean_object", value.pid)
                        .navigation()
                } else if (text == "群发炸弹") {
                    CommonH5NavigationUtil.jumpToGroupBombPage(value.pid)
                }
            }
        }

        // Adds 12dp of bottom padding and the light background in code rather than in the layout.
        setPadding(0, 0, 0, getDp(12))
        setBackgroundColor(context.getCompactColor(R.color.scaffold_bg_light))
    }

    private fun initViewModel() {
        mFindWorkerViewModel = WorkerTopCardHelper(getActivity(this)).viewModel
    }

    override fun setCardInfo(projectInfo: MyPublishRecruitBean.ProjectListBean) {
        setCard(projectInfo)
        // Accurate jobs end here, so the group-bomb adjustments below apply only to other entries.
        if (projectInfo.is_accurate_job == 1) return
        val status = projectInfo.mass_bomb?.status ?: 0
        mViewBinding?.tvGroupBomb?.let {
            mViewBinding?.clGroupBomb?.setView(projectInfo)
            // Example: status 3 hides clGroupBomb but shows tvGroupBomb, status 1 or 2 leaves
            // clGroupBomb as setView left it, and status 0 (also used when mass_bomb is null)
            // leaves tvGroupBomb as setCard set it.
            if (setOf(1, 2).contains(
                    status
                ).not()
            ) {
                mViewBinding?.clGroupBomb?.visibility = GONE
            }
            if (status > 0) it.visibility = VISIBLE
        }
    }

    /**
     * Public so it can be called without the group-bomb step in setCardInfo.
     */
    fun setCard(projectInfo: MyPublishRecruitBean.ProjectListBean) {
        this.projectInfo = projectInfo

        // Each optional view is reset first so a card that is filled again does not keep views
        // shown for the previous entry.
        mViewBinding?.viewLineContentBtn?.visibility = GONE
        mViewBinding?.tvSubscribe?.visibility = GONE
        mViewBinding?.ivStickyStatus?.visibility = GONE
        mViewBinding?.groupStickyInfo?.visibility = GONE
        mViewBinding?.tvStickyTime?.visibility = GONE
        mViewBinding?.tvGroupBomb?.visibility = GONE
        mViewBinding?.clGroupBomb?.visibility = GONE

        // This branch is checked first, so an accurate job with stick status 1 shows only the
        // sticky info, whatever its pub_type.
        if (projectInfo.is_accurate_job == 1 && projectInfo.new_stick_status == 1) { //显示置顶标签
            mViewBinding?.groupStickyInfo?.visibility = VISIBLE
            mViewBinding?.tvStickyTime?.visibility = GONE
        } else if (projectInfo.pub_type in setOf(1, 2)) {
            mViewBinding?.ivStickyStatus?.visibility = VISIBLE
            if ((projectInfo.mass_bomb?.status ?: 0) != 0) {
                mViewBinding?.tvGroupBomb?.visibility = VISIBLE
                mViewBinding?.viewLineContentBtn?.visibility = VISIBLE
            }
            mViewBinding?.clGroupBomb?.setView(projectInfo)
        } else {
            //显示预约状态
            if (projectInfo.new_stick_status in setOf(5, 6)) {
                mViewBinding?.viewLineContentBtn?.visibility = VISIBLE
                mViewBinding?.tvSubscribe?.visibility = VISIBLE
            }
            when (projectInfo.new_stick_status) {
                // Statuses 1 and 2 show the sticky icon and info but no subscribe button, because
                // the check above reveals that button only for 5 and 6.
                1, 2 -> {
                    mViewBinding?.ivStickyStatus?.visibility = VISIBLE
                    mViewBinding?.groupStickyInfo?.visibility = VISIBLE
                }
                5 -> { //未置顶-预约置顶
                    mViewBinding?.tvSubscribe?.text = "预约置顶"
                    mViewBinding?.tvSubscribe?.setBackgroundResource(R.drawable.scaffold_bg_fill_white_border1dp_666666_r4dp)
                    mViewBinding?.tvSubscribe?.setTextColor(
                        ThemeUtils.getThemeColor(
                            context,
                            R.attr.scaffold_theme_dark_2_color
                        )
                    )
                }
                6 -> { //预约中-取消预约
                    mViewBinding?.groupStickyInfo?.visibility = VISIBLE
                    mViewBinding?.tvStickyTime?.visibility = VISIBLE
                    mViewBinding?.tvSubscribe?.text = "取消预约置顶"
                    mViewBinding?.tvSubscribe?.setBackgroundResource(R.drawable.scaffold_bg_fill_white_border1dp_666666_r4dp)
                    mViewBinding?.tvSubscribe?.setTextColor(
                        ThemeUtils.getThemeColor(
                            context,
                            R.attr.scaffold_theme_dark_2_color
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a two-button confirmation dialog with a title, a message and tinted button labels,
     * and shows it only while an entry is set and a context is available.
     */
    private fun showTipsDialog() {
        projectInfo?.let { _ ->
            getContext()?.let {
                TextContentDoubleUnfilledBtWctDialog.Builder {
                    TextContentDoubleUnfilledBtWctDialog(it)
                }.setContentText("招工置顶，最快1分钟招到工人，您确定要取消预约置顶吗？")
                    .setBottomStartBtText("残忍取消".tintWeakColor(it))
                    .setBottomEndBtText("仍然置顶".tintPrimaryColor(it))
                    .setTitleText("温馨提示")
                    .setOnDialogViewClickListener { popup, view ->
                        val dialog = (popup as? TextContentDoubleUnfilledBtWctDialog) ?: return@setOnDialogViewClickListener
                        when (view.id) {
                            dialog.doubleUnfilledBtBinding.btBottomStart.id -> {}
                            dialog.doubleUnfilledBtBinding.btBottomEnd.id -> {}
                            else -> {}
                        }
                        // Runs after the view-id check, so every click that reaches this listener
                        // with this dialog type closes the dialog.
                        popup.dismissPopup()
                    }
                    .build()
                    .show()
            }
        }
    }

    private fun cancelSubscribeSticky() {
        mFindWorkerViewModel?.cancelSubscribeSticky(projectInfo?.pid ?: 0)
    }

}
