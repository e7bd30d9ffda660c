/*
 * Queues the home page's dialogs on one shared instance and hands them out one at a time to the
 * show listener inherited from BaseDialogQueueUtil. checkDialogShowCondition fills the queue from
 * local checks, then waits for two network results before it starts the queue. Lifecycle events,
 * onHiddenChanged and the close callbacks start the queue again. The shown dialog reports itself
 * through changeStartShowDialogStatus, so the same head is not offered twice. While a
 * version-update entry is queued, this class offers nothing, and clearQueue resets the run so the
 * checks can happen again.
 */
package com.torlanex.workimpl.util.worklist

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.dialog.DialogAddressNotUpdate
import com.torlanex.workimpl.ui.findwork.dialog.DialogEditSelfIntroduction
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenRecommendTips
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenWorkStatus
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.AppGlobal
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.model.dto.checkdialog.DialogCheckResult
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.dialogqueue.BaseDialogQueueUtil
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.common.utils.dialogqueue.IDismissDialog
import com.jz.common.utils.dialogqueue.QueueData
import com.jz.scaffold.extension.ignore

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * description： 首页弹框管理类
 */
class FindWorkDialogQueueUtil private constructor() : BaseDialogQueueUtil() {

    /**
     * Makes checkDialogShowCondition run once per run; only clearQueue sets it back to false.
     */
    private var isCheckDialogShowCondition = false
    /**
     * True while a translucent page covers the list; a resume while hidden offers nothing.
     */
    private var isHidden = false
    /**
     * True while a dialog is on screen, set from outside through changeStartShowDialogStatus;
     * while true, startDialogQueue does not offer the head.
     */
    private var isStartShowDialog = false
    private val dialogQueue = mutableListOf<QueueData>()
    private val dialogList = mutableListOf<IDismissDialog>()
    /**
     * Holds the results of the two requests in checkShowCondition; the queue starts only after
     * both have arrived.
     */
    private val apiDataList = mutableListOf<Any>()
    /**
     * Built on first use without locking.
     */
    private val pageList: List<String> by lazy(LazyThreadSafetyMode.NONE) { listOf(SKIP_NECESSARY_INFO, SKIP_FIND_WORK_ASSESSMENT) }
    /**
     * Class name of the activity on top when the page stopped; empty until a stop with a user
     * card.
     */
    private var skipToPageName = ""

    // 跳转到的页面是否在指定页面列表中
    private fun isContainAssignPage(): Boolean {
        return pageList.any {
            skipToPageName == it
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Work-status dialog check passing starts the queue even when the user came back from
            // a skipped page; otherwise a return from NecessaryInfoActivity or
            // FindWorkAssessmentActivity offers nothing.
            Lifecycle.Event.ON_RESUME -> {
                if (!isHidden) {
                    // 没被遮住的情况下才开始弹框
                    if (isShowOpenWorkStatusDialog()) {
                        // 直接处理求职状态弹框，不添加到弹框队列
                        startDialogQueue()
                    } else if (!isContainAssignPage()) {
                        startDialogQueue()
                    }
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // With the screen off, the shown-dialog flag and the recorded page stay as they
                // were.
                if (!isScreenOn()) return
                // Leaving the page clears the flag, so the next resume can offer the head again.
                isStartShowDialog = false
                if (!UserManager.isHaveUserCard()) return
                skipToPageName = AppGlobal.instance.topActivityOfStack?.javaClass?.name ?: ""
            }
            else -> {}
        }
    }

    /**
     * 推荐职位被半透明页面遮住时，隐藏弹框
     */
    fun onHiddenChanged(hidden: Boolean) {
        isHidden = hidden
        if (!hidden) {
            startDialogQueue()
        } else {
            isStartShowDialog = false
        }
    }

    /**
     * 执行各种弹框条件检查，api，业务条件
     */
    fun checkDialogShowCondition(
        workTypeSuggestionList: List<ResumeCompetitiveWorkTypeSuggestionDto>? = null,
        callBackListener: (() -> Unit)? = null
    ) {
        // A second call returns here until clearQueue resets the flag, which keeps the two
        // requests from being sent twice.
        if (isCheckDialogShowCondition) return
        isCheckDialogShowCondition = true
        if (isShowAddressNotUpdateDialog()) enqueueDialog(QueueData(DIALOG_ADDRESS_NOT_UPDATE))
        if (isShowOpenRecommendTipsDialog()) enqueueDialog(QueueData(DIALOG_OPEN_RECOMMEND_TIPS))
        // The suggestions go into the entry as JSON in extraJson, so the dialog can rebuild the
        // list from it.
        if (!workTypeSuggestionList.isNullOrEmpty()) {
            val data = QueueData().apply {
                parentType = DIALOG_WORK_TYPE_SELECT_SUGGESTIONS
                extraJson = JsonProxy.instance().toJson(workTypeSuggestionList)
            }
            enqueueDialog(data)
        }
        checkShowCondition(callBackListener = callBackListener)
    }

    /**
     * 接口保持弹框顺序
     */
    private fun checkShowCondition(callBackListener: (() -> Unit)? = null) {
        // Results from an earlier run are dropped, so that the count of two in dealApiData only
        // sees this run's replies.
        apiDataList.clear()
        // banner广告弹框
        CommonRepository.getBannerInfo("job-popup") { bannerInfoDto ->
            if (bannerInfoDto != null) dealApiData(bannerInfoDto, callBackListener)
            else dealApiData(callBackListener = callBackListener)
        }
        // 检查大礼包弹框、保认识弹框
        CommonRepository.checkShowDialogCondition("3,4")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An unsuccessful reply, an empty reply or an error still calls dealApiData, so
                // the count reaches two in every case.
                if (it.success() && it.data != null) dealApiData(it.data, callBackListener)
                else dealApiData(callBackListener = callBackListener)
            }, {
                dealApiData(callBackListener = callBackListener)
            })
            .ignore()
    }

    /**
     * Calls made without data add a plain Object, which matches no branch below and only moves the
     * count forward.
     */
    private fun dealApiData(data: Any = Object(), callBackListener: (() -> Unit)? = null) {
        apiDataList.add(data)
        // Both replies can come back in any order, so nothing happens until the second one
        // arrives.
        if (apiDataList.size != 2) return
        apiDataList.forEach forEach@{
            when (it) {
                is BannerInfoResult -> {
                    // A banner result goes into the queue only if at least one of its three lists
                    // has items; if all are null or empty, it is skipped.
                    if (it.banner_list.isNullOrEmpty() && it.layer_list.isNullOrEmpty() && it.popup_list.isNullOrEmpty()) return@forEach
                    enqueueDialog(QueueData(DIALOG_ADVERTISE, it))
                }
                is CheckFactorNewGiftBean -> {
                }
                is DialogCheckResult -> {
                }
            }
        }
        // The callback runs after the advertise entry is queued, whether or not the queue then
        // starts.
        callBackListener?.invoke()
        if (!isContainsAssignType(dialogQueue, DIALOG_VERSION_UPDATE))
            startDialogQueue()
    }

    private fun startDialogQueue() {
        // A queued version update holds back every other dialog.
        if (isContainsAssignType(dialogQueue, DIALOG_VERSION_UPDATE)) return
        sortQueue(dialogQueue)
        // Only the head is offered, and it stays queued; it leaves through dequeueDialog or
        // onDialogClose.
        if (dialogQueue.isNotEmpty() && !isStartShowDialog) {
            onShowDialogListener?.invoke(dialogQueue[0])
        }
    }

    fun changeStartShowDialogStatus(status: Boolean) {
        // 外部的弹框自己管理自己的弹框状态
        isStartShowDialog = status
    }

    fun enqueueDialog(queueData: QueueData) {
        // Only one entry of each parentType is kept, so repeated checks do not add duplicates.
        if (isContainsAssignType(dialogQueue, queueData.parentType)) return
        dialogQueue.add(queueData)
    }

    /**
     * 按 parentType 移除队列中的弹框
     */
    fun dequeueDialog(type: Int) {
        // An iterator is used so that entries can be removed during the loop; every entry of that
        // type is removed.
        val iterator = dialogQueue.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            if (type == data.parentType) iterator.remove()
        }
    }

    /**
     * 添加当前弹框的管理类
     */
    fun addShowDialog(iDismissDialog: IDismissDialog) {
        dialogList.add(iDismissDialog)
    }

    /**
     * 移除弹框的管理类
     */
    fun removeDialog(iDismissDialog: IDismissDialog) {
        dialogList.remove(iDismissDialog)
    }

    /** The advertise dialog's picture was tapped (its target opens): as closed. */
    fun onImageClick() = onDialogClose(SWITCH_TYPE_CLICK)

    /** The shown dialog's own choice was made: it counts as a click and the queue goes on. */
    fun onDialogSelectedData() = onDialogClose(SWITCH_TYPE_CLICK)

    /** The advertise dialog went away ([switchType]): it leaves the queue and the next one is offered. */
    fun onDialogClose(switchType: Int) {
        // Only the advertise entry is removed, whatever the switchType is, and then the next head
        // is offered.
        dequeueDialog(DIALOG_ADVERTISE)
        isStartShowDialog = false
        startDialogQueue()
    }

    /**
     * 手动关闭当前显示的弹框
     */
    fun dismissShowDialog() {
        // Each tracked dialog is closed, and then tracking ends.
        if (dialogList.isEmpty()) return
        dialogList.forEach {
            it.dismissDialog()
        }
        dialogList.clear()
    }

    /**
     * Resets the run so that checkDialogShowCondition can queue again; isHidden and skipToPageName
     * are kept.
     */
    fun clearQueue() {
        dialogQueue.clear()
        dialogList.clear()
        isCheckDialogShowCondition = false
        isStartShowDialog = false
    }

    /**
     * 展示开启推荐职位弹框，设置开启首页推荐职位天数
     *
     * 1.如果关闭了推荐职位设置开启推荐弹框配置为N天，则30*N天后，展示开启推荐弹框
     */
    private fun isShowOpenRecommendTipsDialog(): Boolean {
        // With personal recommendation switched on, there is nothing to prompt.
        if (SPCompatUtils.getSwitchPersonRecommend()) return false
        val timeLong = DialogOpenRecommendTips.getShowTime()
        // A stored time of 0 means the tip has not been shown yet, so it shows at once.
        if (timeLong == 0L) return true
        val days = SetupConfigManager.getRecommendTipDialogConfigN()
        // The elapsed time is compared in seconds. With N = 2, the limit is 2*30*86400 = 5,184,000
        // seconds, which is 60 days.
        return (System.currentTimeMillis() - timeLong) / 1000 > days * 30 * 24 * 60 * 60
    }

    /**
     * 展示开启求职状态弹框，条件
     *
     * 1.用户是蓝领，
     * 2.求职状态是未找工作，
     * 3.当天弹框没有被展示过，
     * 4.行为次数达标
     */
    fun isShowOpenWorkStatusDialog(): Boolean {
        // isShowDialog is true when the dialog was already shown today.
        val isShowDialog = DateUtils.isToady(DialogOpenWorkStatus.getShowTime())
        val triggerConditionEntity = DialogOpenWorkStatus.getTriggerConditionCount()
        // Role and work status must both equal 1; after that, any one of the three counts reaching
        // its configured limit is enough.
        return UserManager.getUserRole(0) == 1
                && UserManager.getWorkStatus() == 1
                && isShowDialog.not()
                && (triggerConditionEntity.lookDetailCount >= SetupConfigManager.getLookWorkDetailCount()
                || triggerConditionEntity.clickRecruitCardCount >= SetupConfigManager.getClickRecruitCardCount()
                || triggerConditionEntity.clickDetailButtonCount >= SetupConfigManager.getClickDetailButtonCount())
    }

    /**
     * 蓝领、已完善找活、非当天注册，且距上次展示超过7天时，加入编辑自我介绍弹框
     */
    private fun isShowEditSelfIntroductionDialog(perfectFindJob: Boolean) {
        if (UserManager.getUserRole() != 1) return
        if (!perfectFindJob) return
        if (DateUtils.isToady(UserManager.getUserRegisterMillTime())) return
        val timeLong = DialogEditSelfIntroduction.getShowTime()
        val days = 7
        // Limit is 7*86400 = 604,800 seconds; a stored time of 0 gives a very large difference, so
        // the entry is queued.
        if ((System.currentTimeMillis() - timeLong) / 1000 > days * 24 * 60 * 60) enqueueDialog(
            QueueData(
                DIALOG_GUIDE_EDIT_SELF_INTRODUCE
            )
        )
    }


    /**
     * 展示更新地点弹框，条件
     *
     * 展示过多次时距最后一次展示满90天，否则未展示过或距上次展示满30天，
     * 而且距离上次更新地址满15天
     */
    private fun isShowAddressNotUpdateDialog(): Boolean {
        val timeStr = DialogAddressNotUpdate.getDialogShowTime()
        // The stored value lists the show times separated by commas. With several times, the last
        // one must be at least 90 days old; with one time, it must be at least 30 days old, and an
        // empty value passes. Example: for "a,b" with b 40 days ago, the check fails; for "a"
        // alone with a 40 days ago, it passes.
        val isOverDays = if (timeStr.contains(","))
            DateUtils.getDifferDays(
                StringUtils.stringToLong(timeStr.split(",").lastOrNull()), System.currentTimeMillis()
            ) >= 90
        else
            timeStr.isEmpty() || DateUtils.getDifferDays(
                StringUtils.stringToLong(timeStr),
                System.currentTimeMillis()
            ) >= 30
        // The address must also have an update time above 0 that is at least 15 days old; if no
        // update time is stored, the dialog never shows.
        return isOverDays && DialogAddressNotUpdate.getJobAddressUpdateTime().let {
            return@let it > 0 && DateUtils.getDifferDays(
                it,
                System.currentTimeMillis()
            ) >= 15
        }
    }

    companion object {
        /**
         * Created on first getInstance call; all callers share this one queue and its flags.
         */
        private val mInstance: FindWorkDialogQueueUtil by lazy { FindWorkDialogQueueUtil() }

        @JvmStatic
        fun getInstance(): FindWorkDialogQueueUtil = mInstance

        // 不弹框的页面（必要信息、找活测评；它们不在本程序中）
        const val SKIP_NECESSARY_INFO = "com.torlanex.userimpl.ui.necessaryinfo.NecessaryInfoActivity"
        /**
         * Compared exactly with the top activity's class name stored on stop.
         */
        const val SKIP_FIND_WORK_ASSESSMENT = "com.torlanex.workimpl.ui.assessment.FindWorkAssessmentActivity"

        // 广告弹框的关闭方式
        const val SWITCH_TYPE_CLOSE = 1
        /**
         * Both click callbacks pass SWITCH_TYPE_CLICK; onDialogClose does not read the value.
         */
        const val SWITCH_TYPE_CLICK = 2

        // 弹框顺序
        const val DIALOG_VERSION_UPDATE = 11                        // 版本更新
        /**
         * These numbers are the parentType values used to deduplicate and remove entries in the
         * queue.
         */
        const val DIALOG_ADDRESS_NOT_UPDATE = 13                    // 地址未及时更新
        const val DIALOG_OPEN_RECOMMEND_TIPS = 15                   // 关闭推荐职位30N天后开启推荐弹框
        const val DIALOG_OPEN_WORK_STATUS = 16                      // 开启求职状态弹框
        const val DIALOG_GUIDE_EDIT_SELF_INTRODUCE = 17             // 引导编辑自我介绍弹框（蓝领）
        const val DIALOG_WORK_TYPE_SELECT_SUGGESTIONS = 14          // 工种选择建议弹框
        const val DIALOG_NEW_PERSON_GIFT = 50                       // 新人大礼包弹框
        const val DIALOG_ADVERTISE = 30                             // 广告弹框
    }
}
