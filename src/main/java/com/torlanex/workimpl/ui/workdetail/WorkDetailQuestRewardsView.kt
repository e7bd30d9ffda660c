/*
 * A work-detail banner that tracks progress toward a configured target count. It shows a progress
 * bar while the count is below the target and a "done" button once the target is reached. The
 * target comes from a system config value, cached in the companion object or fetched once. The
 * count is requested after setData supplies a detail that passes the visibility rules.
 * flushedVisible decides visibility from four checks: a positive target, a detail that is not the
 * user's own, isNewUser, and no dialog shown yet on the current UTC day. showData then picks the
 * layout. A lifecycle observer re-runs both steps on resume once a count has loaded.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.popup.QuestRewardsTipsDialog
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.StringUtils
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.tintFirstTarget
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDetailQuestRewardsViewBinding
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WorkDetailQuestRewardsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int? = 0,
) : ConstraintLayout(context, attrs, defStyleAttr ?: 0) {

    private val mViewBinding: WorkDetailQuestRewardsViewBinding =
        WorkDetailQuestRewardsViewBinding.bind(View.inflate(context, R.layout.work_detail_quest_rewards_view, this)).apply {
            this@WorkDetailQuestRewardsView.setBackgroundResource(R.drawable.work_bg_work_detail_banner)
            // The banner starts hidden outside the layout editor; flushedVisible decides later.
            visibility = if (isInEditMode) View.VISIBLE else View.GONE

            // Tapping the done button saves today's timestamp, which hides the banner for the rest
            // of the day.
            tvTaskDone.setOnClickListener {
                Tracker.onClick(it)
                showQuestRewardsDialog()
                AppMarKEventUtil.initialize().clickInfo(getMarkMap())
            }
        }

    private var detail: WorkDetailRepo? = null
    private var dispose: Disposable? = null
    private var lifecycleObserver: DefaultLifecycleObserver? = null
    private var systemConfigTotal: Int? = null
    private var jobNum: Int? = null

    /**
     * Holds the last result of flushedVisible, so setViewCurrentVisible can hide the banner but
     * never show one the rules rejected.
     */
    private var initialVisibleState = false

    /**
     * 显示位置：1 进度条 2 完成任务
     */
    private var showStatus = 0

    init {
        initUserData()
    }

    private fun initUserData() {
        if (!isNewUser()) return

        // The companion cache lets later instances skip the network request once any instance has
        // loaded the config.
        if (jgjWorkDetailLookRecruitGetAward.isNullOrEmpty().not()) {
            systemConfigTotal = StringUtils.stringToInt(jgjWorkDetailLookRecruitGetAward)
        } else {
            CommonRepository.getRawSystemConfigByKey("jgj_work_detail_look_recruit_get_award")
                .subscribe({
                    if (it.success() && it.data != null) {
                        jgjWorkDetailLookRecruitGetAward =
                            it.data!!.configs?.jgj_work_detail_look_recruit_get_award?.sys_value
                        systemConfigTotal =
                            StringUtils.stringToInt(jgjWorkDetailLookRecruitGetAward)
                        // The config arrives asynchronously. If setData already ran, visibility is
                        // re-checked and the count requested here; otherwise setData does it
                        // later.
                        detail?.let {
                            flushedVisible()
                            if (visibility == View.VISIBLE) requestShowNum()
                        }
                    }
                }, { })
        }
        // detail is still null during init, so this call always leaves the banner hidden.
        flushedVisible()

        initListener()
    }

    private fun initListener() {
        val observer = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // On resume, the count is refreshed only after one has loaded, using the companion
                // value, which another instance may have updated.
                if (jobNum != null) {
                    jobNum = jgjWorkDetailLookRecruitGetJobNumShow
                    flushedVisible()
                    showData()
                }
            }
        }
        lifecycleObserver = observer
        (context as? FragmentActivity)?.lifecycle?.addObserver(observer)
    }

    /**
     * 取上次显示弹框的时间戳
     */
    private fun getLastShowDialog(): Long {
        // The key combines the user id and the class name, so each user has a separate record. A
        // missing value reads as 0L.
        val lustDialogTimeStampKey = UserManager.getUserId() + "_" + this@WorkDetailQuestRewardsView::class.java.simpleName
        return DataStoreProxy.instance().getValue(lustDialogTimeStampKey, 0L)
    }

    /**
     * 保存显示弹框的时间戳
     */
    private fun saveLastShowDialog() {
        val lustDialogTimeStampKey = UserManager.getUserId() + "_" + this@WorkDetailQuestRewardsView::class.java.simpleName
        DataStoreProxy.instance().putValue(lustDialogTimeStampKey, System.currentTimeMillis())
    }

    private fun flushedVisible() {
        visibility = if (getSysConfigTotal() > 0) View.VISIBLE else View.GONE
        if (visibility == View.VISIBLE) {
            val detail = this.detail
            visibility = if (detail != null && !detail.isSelf()) View.VISIBLE else View.GONE
        }
        if (visibility == View.VISIBLE)
            visibility = if (isNewUser()) View.VISIBLE else View.GONE
        if (visibility == View.VISIBLE) {
            val lastShowDialog = getLastShowDialog()
            // Day numbers count whole days since the epoch in UTC. A stored 0L gives day 0, which
            // never matches today, so the banner stays visible.
            val lastShowDays = TimeUnit.MILLISECONDS.toDays(lastShowDialog)
            val currentShowDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
            visibility = if (visibility == View.VISIBLE && lastShowDays != currentShowDays) View.VISIBLE else View.GONE
        }
        initialVisibleState = visibility == View.VISIBLE
    }

    /**
     * 设置当前 view 的显示状态
     */
    fun setViewCurrentVisible(visible: Boolean) {
        visibility = if (initialVisibleState && visible) View.VISIBLE else View.GONE
    }

    fun setData(detail: WorkDetailRepo) {
        // The same project pid as the current detail is ignored, so repeated setData calls do not
        // repeat the count request.
        if (this.detail != null && this.detail?.project?.pid == detail.project?.pid) return
        this.detail = detail
        flushedVisible()

        if (visibility == View.VISIBLE) {
            requestShowNum()
        }
    }

    private fun showData() {
        // The max is reset on every call because the target may arrive after the first render.
        mViewBinding.progressBar.max = getSysConfigTotal()
        val newStatus = if (checkCount()) {
            showProgressView()
            1
        } else {
            showDoneView()
            2
        }
        // showStatus starts at 0, so the first render while visible logs the show event. After
        // that, the event is logged only when the layout switches between progress and done.
        if (visibility == View.VISIBLE && newStatus != showStatus) {
            AppMarKEventUtil.initialize().showModal(getMarkMap())
        }
        showStatus = newStatus
    }

    private fun requestShowNum() {
        // On a failed or empty response, jobNum keeps its old value, but showData still renders
        // with it.
        dispose = WorkerListRepository.getLookAndContactWorkerNum()
            .observeMain()
            .subscribe {
                if (it.success() && it.data != null) {
                    jobNum = it.data?.jobNum ?: 0
                    jgjWorkDetailLookRecruitGetJobNumShow = it.data?.jobNum
                }

                showData()
            }
    }

    /**
     * 是否还未达到目标数
     */
    private fun checkCount(): Boolean {
        // For example, a target of 5 and a count of 3 gives true (progress layout); a count of 5
        // or more gives false (done layout).
        return getSysConfigTotal() > getShowSize()
    }

    /**
     * 展示进度条信息
     */
    private fun showProgressView() {
        val total = getSysConfigTotal()
        val milestone = getShowSize()

        mViewBinding.ivTaskIcon.setImageResource(R.drawable.work_ic_work_detail_banner_eye)
        mViewBinding.tvTaskTitle.text = "领曝光奖励+积分奖励"
        mViewBinding.tvTaskProgress.text = tintFirstTarget(
            "已看$milestone/$total",
            milestone.toString(),
            ContextCompat.getColor(context, R.color.work_detail_banner_viewed_count)
        )
        mViewBinding.tvTaskProgress.visibility = View.VISIBLE
        // tvTaskProgress was just made visible, so the done button is always hidden here.
        mViewBinding.tvTaskDone.visibility =
            if (mViewBinding.tvTaskProgress.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        mViewBinding.progressBar.progress = milestone
    }

    /**
     * 展示完成任务样式
     */
    private fun showDoneView() {
        mViewBinding.ivTaskIcon.setImageResource(R.drawable.work_ic_work_detail_banner_gift)
        mViewBinding.tvTaskTitle.text = "任务完成，领取专属曝光奖励"
        mViewBinding.tvTaskProgress.visibility = View.GONE
        // tvTaskProgress was just hidden, so the done button is always shown here.
        mViewBinding.tvTaskDone.visibility =
            if (mViewBinding.tvTaskProgress.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // The bar is filled to the target, whatever the actual count.
        mViewBinding.progressBar.progress = getSysConfigTotal()
    }

    private fun getSysConfigTotal(): Int {
        return systemConfigTotal ?: 0
    }

    /**
     * 显示领曝光提示弹框
     */
    private fun showQuestRewardsDialog() {
        val showSize = getShowSize()
        val dialog = QuestRewardsTipsDialog.Builder(context)
            .setTotalNum(showSize)
            .autoDismissTime(3000)
            .build()
        dialog.show()

        // 保存显示弹框的时间
        saveLastShowDialog()
        // The timestamp saved above matches today, so this re-check hides the banner.
        flushedVisible()
    }

    /**
     * 获取埋点信息
     */
    private fun getMarkMap(): MeerkatMap {
        val check = checkCount()
        return getPublicInfoMap(
            if (check) "领取曝光积分奖励"
            else "任务完成_领取专属曝光奖励"
        )
    }

    /**
     * 获取当前已展示的人数
     */
    private fun getShowSize(): Int {
        return jobNum ?: 0
    }

    /**
     * Re-registers the observer after a detach removed it; initListener registered it the first
     * time.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.addObserver(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.removeObserver(it) }

        // Stops the pending count request so its callback does not update a detached view.
        dispose?.dispose()
    }

    private fun isNewUser(): Boolean {
        return true
    }

    /**
     * Process-wide caches shared by every banner instance; they are not persisted.
     */
    companion object {
        /**
         * 领取曝光配置
         * jgj_work_detail_look_recruit_get_award
         */
        var jgjWorkDetailLookRecruitGetAward: String? = null

        /**
         * 领取曝光完成状态用户已曝光数目
         */
        var jgjWorkDetailLookRecruitGetJobNumShow: Int? = null
    }
}
