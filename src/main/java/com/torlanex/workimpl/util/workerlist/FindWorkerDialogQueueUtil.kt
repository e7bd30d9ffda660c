/*
 * Collects popup candidates for the find-worker page and shows them one at a time.
 * checkShowCondition starts six independent checks, and each one reports back through dealApiData
 * exactly once, with either a result bean or a bare Any() placeholder. When the sixth report
 * arrives, the matching results are turned into QueueData entries and enqueued. The queue head is
 * posted to the page over the data bus, and the page calls back into showDialog. Dismissing a
 * dialog, or finding it has nothing to show, calls dequeueDialog, which releases the next entry.
 * All of this state lives in one shared singleton, so every call is expected on the handler's
 * thread.
 */
package com.torlanex.workimpl.util.workerlist

import android.app.Dialog
import android.content.Context
import android.os.Handler

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.torlanex.workimpl.bean.workerlist.SignUpDailyWorkerBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.popup.DialogJobInfoStatusMoreTips
import com.torlanex.workimpl.ui.popup.DialogJobInfoStatusOnlyTips
import com.torlanex.workimpl.ui.popup.DialogReceiveJobSignUpTips
import com.torlanex.workimpl.ui.popup.DialogTenSecPublishJobTips
import com.torlanex.workimpl.ui.popup.DialogWorkerCheckContactRemind
import com.torlanex.workimpl.ui.popup.GuideEnterpriseVerificationDialog
import com.torlanex.workimpl.ui.popup.GuideRealNameVerificationDialog
import com.torlanex.workimpl.ui.popup.RecruitExtendTimeGiftDialog
import com.torlanex.workimpl.ui.popup.RecruitmentDetailImproveGuideBottomSheet
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.torlanex.workimpl.util.WorkExtendedRecruitmentUtil
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.bean.MyJobExpireBean
import com.jz.common.bean.MyJobStatusBean
import com.jz.common.bean.PopupExtra
import com.jz.common.bean.PopupStatusInfo
import com.jz.common.bean.RecruitmentDetailImproveGuideBean
import com.jz.common.bean.RenewalExpiredJobsExtra
import com.jz.common.dialog.advertise.DialogCommonForAdvertise
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.chooserole.ChooseRoleUtils
import com.jz.common.utils.dialogqueue.BaseDialogQueueUtil
import com.jz.common.utils.dialogqueue.QueueData
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.limit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *  description:寻工人页面弹框弹出工具类
 */
class FindWorkerDialogQueueUtil private constructor(): BaseDialogQueueUtil() {
    /**
     * Guards against overlapping rounds: set when a round starts and cleared only by clearQueue,
     * so repeated checkShowCondition calls do nothing until the page clears the queue.
     */
    private var isCheckDialogShowCondition = false
    /**
     * Pending popups, at most one entry per parentType because of the check in enqueueDialog;
     * index 0 after sortQueue is the entry offered to the page.
     */
    private val dialogQueue: MutableList<QueueData> = mutableListOf()
    /**
     * True from the moment the head is posted until dequeueDialog, clearQueue or an empty-queue
     * run of runnableDialog resets it, so only one popup is in flight at a time.
     */
    private var isStartShowDialog = false
    private var isStop = false

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * runnableDialog runs on that thread.
     */
    private val handler = Handler()

    companion object {
        //岗位续期弹窗
        const val DIALOG_JOB_EXTEND_TIME = 2
        //已上架、待审核的岗位列表弹窗
        const val DIALOG_JOB_STATUS_LIST = 3
        //到期岗位续期引导弹窗
        const val DIALOG_RECRUIT_EXTENDED_TIME_GIFT = 4
        //招聘详情改善引导弹窗
        const val DIALOG_RECRUITMENT_DETAIL_IMPROVE_GUIDE = 5
        //领取岗位弹框
        const val DIALOG_RECEIVE_JOB_SIGN_UP = 6
        //个人实名认证激励弹窗
        const val DIALOG_USER_AUTH = 7
        //企业认证激励弹窗
        const val DIALOG_ENTERPRISE_AUTH = 8
        //招聘员工引导弹窗
        const val DIALOG_GUIDE_PUBLISH = 9
        //浏览工人>xx弹窗
        const val DIALOG_CLICK_WORKER_COUNT = 10
        //沟通工人>xx弹窗
        const val DIALOG_CONTACT_WORKER_COUNT = 11
        //广告弹窗
        const val DIALOG_ADVERTISE = 12

        // Synchronized lazy singleton, so all pages that use this queue share the same queue,
        // flags and pending results.
        private val mInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FindWorkerDialogQueueUtil() }

        fun getInstance(): FindWorkerDialogQueueUtil {
            return mInstance
        }
    }

    /**
     * 校验所有需要弹框展示的弹窗
     * @param husJob 是否有岗位
     */
    fun checkShowCondition(husJob: Boolean, callBackListener: (() -> Unit)? = null) {
        // A second call while a round is active returns at once, without starting requests or
        // storing the new listener.
        if (isCheckDialogShowCondition) return
        isCheckDialogShowCondition = true
        // Drops the previous round's results so that the size check in dealApiData counts this
        // round's six reports from zero.
        apiDataList.clear()
        roundCallBackListener = callBackListener
        // The banner result is the sixth report; a null result is replaced with Any() so the slot
        // still counts toward six.
        CommonRepository.getBannerInfo("worker-popup"){
            if (null != it) {
                dealApiData(it, callBackListener)
            } else {
                dealApiData(Any(), callBackListener)
            }
        }.ignore()

        // 岗位续期弹窗
        checkJobExtendTime(husJob)
        // 领取岗位弹框
        checkReceiveJobSignUpCount(husJob)
        // 个人实名认证激励、企业认证激励、到期岗位续期弹窗
        getWorkGuideDialogConfig(callBackListener)
        // 已上架待审核的岗位列表弹窗
        checkJobsStatusList(husJob)
        // 招聘详情改善引导弹窗
        checkRecruitmentDetailImproveGuideDialog()
    }

    /**
     * Holds one entry per finished check of the current round, in arrival order; placeholders
     * count but match no branch below.
     */
    private val apiDataList: MutableList<Any> = mutableListOf()

    /**
     * Listener for the current round, kept so that checks which report without passing a listener
     * still reach it once all six are in.
     */
    private var roundCallBackListener: (() -> Unit)? = null

    /**
     * 处理所有请求回来的结果，6个请求都返回后统一入队
     */
    internal fun dealApiData(data: Any = Any(), callBackListener: (() -> Unit)? = null) {
        // Completion is counted, not keyed by check: the list must reach exactly six. Further
        // calls in the same round push the size past six and are ignored until the next round
        // clears the list.
        apiDataList.add(data)
        if (apiDataList.size != 6) {
            return
        }

        // Routes each result by its runtime type; Any() placeholders and beans whose conditions
        // fail enqueue nothing.
        apiDataList.forEach { result ->
            when(result) {
                is BannerInfoResult -> {//广告弹窗
                    enqueueDialog(QueueData(DIALOG_ADVERTISE, result))
                }
                is MyJobExpireBean -> {// 岗位续期弹窗
                    result.list?.let {
                        if (it.isNotEmpty()) {
                            enqueueDialog(QueueData(DIALOG_JOB_EXTEND_TIME, it))
                        }
                    }
                }
                is SignUpDailyWorkerBean -> {//领取岗位弹窗
                    result.signUpWorkerNum?.let {
                        if (it > 0) {
                            val queueData = QueueData(DIALOG_RECEIVE_JOB_SIGN_UP)
                            queueData.signUpDailyNum = it
                            enqueueDialog(queueData)
                        }
                    }
                }
                is PopupStatusInfo -> {//个人实名认证激励、企业认证激励、到期岗位续期弹窗
                    result.findWorkerAuth?.let {
                        if (it.show)
                            enqueueDialog(QueueData(DIALOG_USER_AUTH, it))
                    }
                    result.findWorkerEnterpriseAuth?.let {
                        if (it.show)
                            enqueueDialog(QueueData(DIALOG_ENTERPRISE_AUTH, it))
                    }
                    //到期岗位续期弹框
                    result.renewalExpiredJobs?.let {
                        if (it.show) {
                            // A null parse result skips the popup; otherwise the popup is enqueued
                            // only when GuideDialogCooldownController reports that the fatigue
                            // period from the extra has passed.
                            val renewalExpiredJobsExtra = JsonProxy.instance().fromJson(it.extra ?: "", RenewalExpiredJobsExtra::class.java)
                            if (renewalExpiredJobsExtra != null) {
                                val isCooldownComplete = GuideDialogCooldownController.checkRenewalExpiredJobsCooldownComplete(
                                    renewalExpiredJobsExtra.fatigueValue,
                                    renewalExpiredJobsExtra.fatigueUnits,
                                    renewalExpiredJobsExtra.checkCompetition()
                                )
                                if (isCooldownComplete) {
                                    enqueueDialog(QueueData(DIALOG_RECRUIT_EXTENDED_TIME_GIFT, it))
                                }
                            }
                        }
                    }
                }
                is MyJobStatusBean -> { // 岗位状态列表数据
                    // The popup is queued only when the list is non-empty; the whole bean travels
                    // in jobStatusList so showDialog can choose between the single and the
                    // multiple layout.
                    result.let {
                        if (!it.list.isNullOrEmpty()) {
                            val queueData = QueueData(DIALOG_JOB_STATUS_LIST)
                            queueData.jobStatusList = it
                            enqueueDialog(queueData)
                        }
                    }
                }
                is RecruitmentDetailImproveGuideBean -> { // 招聘详情改善引导弹窗
                    // Only a positive pid enqueues the popup. The bean is serialized into
                    // extraJson, and showDialog parses it back.
                    result.pid.takeIf { it != null && it > 0 }?.let {
                        val queueData = QueueData(DIALOG_RECRUITMENT_DETAIL_IMPROVE_GUIDE)
                        queueData.extraJson = Gson().toJson(result)
                        enqueueDialog(queueData)
                    }
                }
            }
        }
        // The listener passed to this call takes priority over the stored one. Clearing the stored
        // one before invoking it makes it fire at most once per round.
        val listener = callBackListener ?: roundCallBackListener
        roundCallBackListener = null
        listener?.invoke()

        // Called even if nothing was enqueued, since each enqueueDialog call has already tried to
        // start the queue.
        startDialogQueue()
    }

    /**
     * 入队需要弹框的数据
     */
    fun enqueueDialog(queueData: QueueData) {
        // Entries whose parentType isContainsAssignType finds already in the queue are dropped, so
        // a type is never queued twice.
        if (!isContainsAssignType(dialogQueue, queueData.parentType)) {
            dialogQueue.add(queueData)
            startDialogQueue()
        }
    }

    /**
     * 出队已经弹框/不弹框的数据
     */
    fun dequeueDialog(type: Int) {
        // Removes every entry of this type, not just the head, so a duplicate added earlier cannot
        // reappear.
        val iterator = dialogQueue.iterator()
        while (iterator.hasNext()) {
            if (type == iterator.next().parentType) {
                iterator.remove()
            }
        }
        // Cancelling any pending post and clearing the flag lets startDialogQueue post the new
        // head immediately.
        handler.removeCallbacks(runnableDialog)
        // The next entry, if any, is then posted through startDialogQueue.
        isStartShowDialog = false
        startDialogQueue()
    }

    /**
     * 开始弹框弹窗队列
     */
    fun startDialogQueue() {
        // The queue is reordered before the head is read, so a later-enqueued entry can take index
        // 0 if sortQueue ranks it first.
        sortQueue(dialogQueue)
        if (dialogQueue.isNotEmpty() && !isStartShowDialog) {
            val data = dialogQueue[0]
            // An advertisement already on screen stays at the head with isShowing set, which
            // blocks further posts until its close callback dequeues it.
            if (data.isShowing) return
            isStartShowDialog = true
            handler.post(runnableDialog)
        }
    }

    /**
     * 清空数据
     */
    fun clearQueue() {
        // Cancels the pending post and resets both flags, so the next checkShowCondition starts a
        // fresh round; apiDataList is cleared only at that point.
        handler.removeCallbacks(runnableDialog)
        dialogQueue.clear()
        isCheckDialogShowCondition = false
        isStartShowDialog = false
    }

    // 通知页面展示队首弹窗
    private val runnableDialog = Runnable {
        // Resets the flag when there is nothing to show, so a later enqueue can post again.
        if (dialogQueue.isEmpty() || isStop) {
            isStartShowDialog = false
            return@Runnable
        }
        // Only publishes the head; the page receiving it is expected to call showDialog, which in
        // turn leads to dequeueDialog.
        WorkDataBusManager.postFindWorkerDialogQueueDataBus(dialogQueue[0])
    }

    /**
     * 弹框
     * @param queueData [QueueData] 弹窗信息
     * @param context [Context] 上下文
     * @param fragment 顶层fragment，主要用于广告弹窗
     */
    fun showDialog(queueData: QueueData, context: Context, fragment: Fragment) {
        // Advertisements need the fragment and manage their own lifecycle. When
        // DialogCommonForAdvertise reports it did not show, the entry is dequeued at once;
        // otherwise the close callback dequeues it.
        if (queueData.parentType == DIALOG_ADVERTISE) {
            if (!DialogCommonForAdvertise.showDialog(fragment, queueData.banner, { dequeueDialog(queueData.parentType) })) {
                dequeueDialog(queueData.parentType)
            } else {
                queueData.isShowing = true
            }
            return
        }

        // Each branch yields a Dialog or null; null means there is nothing to show, and the entry
        // is dequeued below.
        val dialog: Dialog? = when (queueData.parentType) {
            DIALOG_JOB_EXTEND_TIME -> { // 岗位续期弹窗
                WorkExtendedRecruitmentUtil.showExtendedRecruitment(context = context, queueData.expireSelfList)
            }
            DIALOG_JOB_STATUS_LIST -> {
                val jobsList = queueData.jobStatusList?.list
                // Exactly one job uses the single-job layout with that job. Any other count,
                // including a null list, uses the multi-job layout.
                if (jobsList?.size == 1) {
                    DialogJobInfoStatusOnlyTips(context, jobsList[0])
                } else {
                    DialogJobInfoStatusMoreTips(context)
                }
            }
            DIALOG_RECRUITMENT_DETAIL_IMPROVE_GUIDE -> { // 招聘详情改善引导弹窗
                val bean = try {
                    JsonProxy.instance().fromJson(queueData.extraJson, RecruitmentDetailImproveGuideBean::class.java)
                } catch (e: Exception) {
                    null
                }
                // A failed or null parse dequeues immediately and returns from showDialog, so no
                // dismiss listener is attached.
                bean ?: return dequeueDialog(queueData.parentType)

                RecruitmentDetailImproveGuideBottomSheet.Builder(context)
                    .setTitle(bean.title)
                    .setId(bean.pid)
                    .setOnImproveClickListener { dialog, _ ->
                        MeerkatElder.onEvent("click_button") { }
                        // The loading transformer is added only when the fragment is a
                        // BasicFragment whose mViewModel is a LoadingCountProcessor; otherwise the
                        // chain runs without it.
                        val mViewModel = if (fragment is BasicFragment<*>) fragment.mViewModel else null
                        val processor = mViewModel as? LoadingCountProcessor
                        WorkRelatedRepository.getRecruitmentDetail(bean.pid.toString())
                            .compose(BusinessParamUnpackTransformer())
                            .run {
                                processor?.let { compose(LoadingCountProcessTransformer(it)) } ?: this
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The fetched detail is converted to a snapshot and opened in the
                                // publish screen with action 2; errors are swallowed by the empty
                                // handler.
                                val postJobSnapshot = it?.toSnapshot()
                                ARouter.getInstance()
                                    .build("/work_impl/ui/publish_recruit/publish_recruitment_activity")
                                    .withInt("action", 2)
                                    .withParcelable("snapshots", postJobSnapshot)
                                    .navigation()
                            }, { })
                            .ignore()

                        dialog.dismiss()
                    }
                    .setOnCloseClickListener { dialog, _ ->
                        MeerkatElder.onEvent("click_button") { }
                        dialog.dismiss()
                    }
                    .build().also{
                        MeerkatElder.onEvent("show_modal") { }
                    }
            }
            DIALOG_RECRUIT_EXTENDED_TIME_GIFT -> {
                // Titles come from the jobsInfo values, keeping only non-blank ones; job ids come
                // from the keys, dropping blank ones and "0".
                val extra = JsonProxy.instance().fromJson(queueData.popupConfig?.extra, RenewalExpiredJobsExtra::class.java)
                val sequence = extra?.jobsInfo?.values?.map { jobInfo ->
                    jobInfo?.title?.takeIf { it.isNotBlank() }
                }?.filterNotNull() ?: emptyList()
                val list = extra?.jobsInfo?.keys?.filterNotNull()?.filter { it.isNotBlank() && it != "0" } ?: emptyList()
                // Nothing is shown unless showRenewalDays is positive.
                if (extra != null && (extra.showRenewalDays ?: 0) > 0) {
                    try {
                        // The message depends on the title count. With titles A, B and C the
                        // result is "您的“A”、“B”等3个岗位已到期", with each title passed through limit(10).
                        // Zero titles, or an exception, give a blank string, which yields null and
                        // dequeues the entry.
                        when (sequence.size) {
                            0 -> ""
                            1 -> "您的岗位“${sequence[0].limit(10)}”已到期"
                            2 -> "您的岗位“${sequence[0].limit(10)}”、“${sequence[1].limit(10)}”已到期"
                            else -> "您的“${sequence[0].limit(10)}”、“${sequence[1].limit(10)}”等${sequence.size}个岗位已到期"
                        }
                    } catch (e: Exception) {
                        ""
                    }.takeIf { it.isNotBlank() }?.let {
                        RecruitExtendTimeGiftDialog.newInstance(context, extra.checkCompetition(), it, (extra.showRenewalDays ?: 0), list)
                    }
                } else {
                    null
                }

            }
            DIALOG_RECEIVE_JOB_SIGN_UP -> {
                DialogReceiveJobSignUpTips(context, queueData.signUpDailyNum)
            }
            DIALOG_USER_AUTH -> {
                // beanNum from the parsed PopupExtra is inserted into the tip text.
                val config = JsonProxy.instance().fromJson(queueData.popupConfig?.extra, PopupExtra::class.java)
                GuideRealNameVerificationDialog.Builder(context)
                    .setTips("限时赠送${config?.beanNum}个开工豆")
                    .build()
            }
            DIALOG_ENTERPRISE_AUTH -> {
                GuideEnterpriseVerificationDialog.Builder(context).build()
            }
            DIALOG_GUIDE_PUBLISH -> {// 招聘员工引导弹窗
                val bean = JsonProxy.instance().fromJson(queueData.extraJson, PublishRecruitInitializationBean::class.java)
                // The publish guide needs a parsed bean with a non-empty level3s list and a
                // non-null address; otherwise null dequeues the entry.
                if (bean == null || bean.level3s?.isNotEmpty() != true || null === bean.address) {
                    null
                } else {
                    DialogTenSecPublishJobTips.Builder(context)
                        .setInitialize(bean)
                        .setPage("/find/worker").build()
                }
            }
            DIALOG_CLICK_WORKER_COUNT -> {//浏览工人>xx弹窗
                // The mode argument is 0 when viewNum is below browseRecruitMoreAlertN and 1
                // otherwise. For example, a threshold of 20 and viewNum 25 give mode 1; the
                // contact popup always uses mode 2.
                DialogWorkerCheckContactRemind(context, if (queueData.viewNum < SetupConfigManager.browseRecruitMoreAlertN) 0 else 1, queueData.viewNum)
            }
            DIALOG_CONTACT_WORKER_COUNT -> {//沟通工人>xx弹窗
                DialogWorkerCheckContactRemind(context, 2, queueData.contactNum)
            }
            else -> null
        }
        // Dequeuing on dismiss is what advances the queue; a null dialog is dequeued right away so
        // the next entry is not blocked.
        if (dialog != null) {
            dialog.setOnDismissListener {
                dequeueDialog(queueData.parentType)
            }
            dialog.show()
        } else {
            dequeueDialog(queueData.parentType)
        }
    }

    /**
     * 请求个人实名认证激励、企业认证激励、到期岗位续期弹窗配置接口
     */
    private fun getWorkGuideDialogConfig(callBackListener: (() -> Unit)? = null) {
        // With the boss role switched, the popup-config request is skipped, but a placeholder is
        // still reported so the round can reach six.
        if (ChooseRoleUtils.getIsSwitchBossRole()) {

            return dealApiData(Any(), callBackListener)
        }
        // Each of the first three keys is requested only when its cooldown check passes;
        // renewal_expired_jobs is always requested.
        val list = mutableListOf<String>()
        if (GuideDialogCooldownController.checkRealNameVerificationIsCooldownComplete())
            list.add("findworker_auth")
        if (GuideDialogCooldownController.checkEnterpriseVerificationIsCooldownComplete())
            list.add("findworker_enterprise_auth")
        if (GuideDialogCooldownController.checkVIPPurchaseIsCooldownComplete())
            list.add("findworker_enterprise_vip")
        list.add("renewal_expired_jobs")
        if (list.isNullOrEmpty()) {
            return dealApiData(Any(), callBackListener)
        }
        // Only statusInfo is passed on, and it feeds the PopupStatusInfo branch of dealApiData.
        // Errors still report a placeholder so the round completes.
        CommonRepository
            .getSystemPopupStatus(list.joinToString(","))
            .compose(BusinessParamUnpackTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dealApiData(it.statusInfo ?: Any(), callBackListener)
            }, {
                dealApiData(Any(), callBackListener)
            })
            .ignore()
    }


    /**
     * 岗位到期弹窗校验
     */
    private fun checkJobExtendTime(husJob: Boolean) {
        // Without a job there is nothing to renew, so a placeholder is reported immediately.
        if (!husJob) {
            return dealApiData()
        }
        val jobExtendTimeDialogMoreShowTime = SPCompatUtils.getJobExtendTimeDialogMoreShowTime()
        val jobExtendTimeDialogOnlyShowTime = SPCompatUtils.getJobExtendTimeDialogOnlyShowTime()
        val currentTimeMillis = System.currentTimeMillis()
        // The request is skipped only while both the single-job and the multi-job display times
        // are still in the future.
        if (currentTimeMillis <= jobExtendTimeDialogMoreShowTime && currentTimeMillis <= jobExtendTimeDialogOnlyShowTime) {
            return dealApiData()
        }
        CommonRepository
            .getSelfJobListExpire()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A list size above 1 requires the multi-job time to have passed; a size of 1 or
                // less requires the single-job time. For example, size 1 with only the single-job
                // time passed forwards the data. A size of 0 can also pass, but dealApiData
                // ignores the empty list.
                val size = it.data?.list?.size ?: 0
                // 单个岗位与多个岗位分别按各自的展示时间限制
                if ((size > 1 || currentTimeMillis > jobExtendTimeDialogOnlyShowTime)
                    && (size <= 1 || currentTimeMillis > jobExtendTimeDialogMoreShowTime)) {
                    dealApiData(it.data ?: Any())
                } else {
                    dealApiData()
                }
            }, {
                dealApiData()
            })
            .ignore()
    }

    /**
     * 领取岗位接口
     */
    private fun checkReceiveJobSignUpCount(husJob: Boolean) {
        // Without a job, this check reports a placeholder instead of asking for today's sign-up
        // count.
        if (!husJob) {
            return dealApiData()
        }
        WorkerListRepository
            .getTodaySignUpDailyNum()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // dealApiData enqueues the sign-up popup only when signUpWorkerNum is above zero.
                dealApiData(it.data ?: Any())
            },{
                dealApiData()
            })
            .ignore()
    }

    /**
     * 招聘员工引导弹窗、浏览工人>xx弹窗、沟通工人>xx弹窗校验
     */
    fun onBrowseOrContact(
        bean: LookAndContactWorkerBean?,
        initializationBean: PublishRecruitInitializationBean?
    ) {
        // The counts are copied into a new bean, so the zeroing below never changes the caller's
        // object.
        bean ?: return
        val resume = LookAndContactWorkerBean(bean.viewNum, bean.contactNum, bean.jobNum, bean.diffKindViewNum)
        //招聘员工引导弹窗展示时间限制
        val guidePublishJobInfoDialogShowTime = SPCompatUtils.getGuidePublishJobInfoDialogShowTime()
        //浏览简历弹窗当天次数限制
        val expire = SPCompatUtils.getBrowseWorkerCountDialogShowTime() - DateUtils.getExpireTimeStamp()
        //沟通简历弹窗当天次数限制
        val contactExpire = SPCompatUtils.getContactWorkerCountDialogShowTime()
        // This method enqueues directly instead of going through dealApiData, so it does not take
        // part in the six-result round.
        val currentTimeMillis = System.currentTimeMillis()
        LogProxy.instance().e("offset1111", "引导发布弹框===开关${SetupConfigManager.browseWorkerGuideAlertNSwitch},${resume.diffKindViewNum?:0}  浏览简历弹框===开关${SetupConfigManager.browseRecruitMoreAlertN},${SetupConfigManager.browseRecruitLessAlertN},${resume.viewNum?:0}  沟通简历弹框===开关${SetupConfigManager.connectionWorkerAlertN},${resume.contactNum?:0}")
        // When expire is 0, a count below browseRecruitMoreAlertN is suppressed; when expire is 1,
        // the browse count is always suppressed.
        if (expire == 0L && resume.viewNum?: 0 < SetupConfigManager.browseRecruitMoreAlertN)
            resume.viewNum = 0
        if (expire == 1L)
            resume.viewNum = 0
        // The contact popup is suppressed while the stored contact time is still in the future.
        if (currentTimeMillis <= contactExpire)
            resume.contactNum = 0
        // The publish guide needs its stored time to have passed, a positive switch, and
        // diffKindViewNum at or above that switch value; initializationBean is carried as JSON.
        if (currentTimeMillis > guidePublishJobInfoDialogShowTime && SetupConfigManager.browseWorkerGuideAlertNSwitch > 0) {
            if (resume.diffKindViewNum?: 0 >= SetupConfigManager.browseWorkerGuideAlertNSwitch) {
                enqueueDialog(QueueData(DIALOG_GUIDE_PUBLISH).apply {
                    extraJson = JsonProxy.instance().toJson(initializationBean)
                })
            }
        }
        // Both thresholds must be positive, and viewNum must reach at least one of them. For
        // example, with thresholds 10 and 5, a viewNum of 7 enqueues the popup, and showDialog
        // then uses mode 0 because 7 is below 10.
        if (SetupConfigManager.browseRecruitMoreAlertN > 0 && SetupConfigManager.browseRecruitLessAlertN > 0 && !(resume.viewNum?: 0 < SetupConfigManager.browseRecruitMoreAlertN && resume.viewNum?: 0 < SetupConfigManager.browseRecruitLessAlertN)) {
            enqueueDialog(QueueData(DIALOG_CLICK_WORKER_COUNT).apply {
                viewNum = resume.viewNum ?: 0
            })
        }
        // The contact popup needs a positive threshold and a contactNum at or above it after the
        // zeroing above.
        if (SetupConfigManager.connectionWorkerAlertN > 0 && resume.contactNum?: 0 >= SetupConfigManager.connectionWorkerAlertN) {
            enqueueDialog(QueueData(DIALOG_CONTACT_WORKER_COUNT).apply {
                contactNum = resume.contactNum ?: 0
            })
        }
    }

    /**
     * 已上架待审核的岗位列表弹窗
     */
    private fun checkJobsStatusList(husJob: Boolean) {
        val jobInfoDialogStatusShowTime = SPCompatUtils.getJobInfoDialogStatusShowTime()
        // A placeholder is reported while the stored display time is in the future, or when there
        // is no job.
        if (System.currentTimeMillis() <= jobInfoDialogStatusShowTime || !husJob) {
            return dealApiData()
        }
        //获取已上架待审核的岗位列表
        WorkerListRepository
            .getMySelfListConfirm()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Duplicate entries with the same pid are collapsed, keeping the first of each,
                // before the list is handed to dealApiData.
                it.data.list = it.data.list?.distinctBy { it.pid }
                dealApiData(it.data ?: Any())
            },{
                dealApiData()
            })
            .ignore()
    }

    /**
     * 招聘详情改善引导弹窗
     */
    private fun checkRecruitmentDetailImproveGuideDialog() {
        // Only a bean with a positive pid is forwarded; anything else, including an error, reports
        // a placeholder so the round can still reach six.
        WorkerListRepository.checkRecruitmentDetailImproveGuideDialog()
            .compose(com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                if (bean != null && bean.pid != null && bean.pid!! > 0) {
                    dealApiData(bean)
                } else {
                    dealApiData()
                }
            }, {
                dealApiData()
            })
            .ignore()
    }
}
