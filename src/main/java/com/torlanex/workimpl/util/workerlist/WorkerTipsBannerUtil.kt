/*
 * Decides which find-worker tip banners to show and feeds them as ranked StreamerQueueData entries
 * into the queue from BaseStreamerQueueUtil, sharing one instance through the companion.
 * checkStreamerShowCondition runs the local checks at once, then two checks that ask the backend;
 * each of those reports back once, and the queue starts only after both have. setJobList keeps the
 * caller's job list weakly and re-runs the job-based checks on later updates.
 * checkStreamerTaskComplete removes tips whose condition is now met, and clearStreamerQueue resets
 * the shared flags and job list.
 */
package com.torlanex.workimpl.util.workerlist

import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.findworker.view.streamer.BrowseWorkerTipsView
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.AppGlobal
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.streamerqueue.BaseStreamerQueueUtil
import com.jz.common.utils.streamerqueue.StreamerQueueData
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.observeMain
import java.lang.ref.WeakReference

/**
 * @description: 找人模块 各类信息提示管理工具类
 */
class WorkerTipsBannerUtil : BaseStreamerQueueUtil() {

    /**
     * Counts backend checks that have answered since the last start; judgeStartShowStreamer resets
     * it at 2.
     */
    private var apiCount = 0
    /**
     * Stays null until setIsRefreshWork is called; only an explicit true removes the refresh tip
     * in checkStreamerTaskComplete.
     */
    private var isRefreshWork: Boolean?=null
    /**
     * Weak, so the job list can be collected; every reader must cope with get() returning null and
     * then skips the job-based checks.
     */
    private var jobListReference: WeakReference<List<MyRecruitItemBean>>? = null
    /**
     * Sent as the first value of the Triple posted after the look/contact request; it starts at 1,
     * becomes 3 after the first answer, and clearStreamerQueue sets it back to 1.
     */
    var isCheckDialogQueue=1


    /**
     * The first number of each pair is 1 for the browse, look and communicate worker tips and 2
     * for all the others; every pair is used as a rank.
     */
    companion object {
        //找人模块  浏览工人和解锁工人的提示
        val BROWSE_WORKER_INFO = 1 to 1
        val LOOK_WORKER_TIPS = 1 to 2
        val COMMUNICATE_WORKER_TIPS = 1 to 3

        val FIND_WORKER_GPS_NOT_OPEN_TIPS = 2 to 1
        val REAL_NAME_AUTH = 2 to 2
        val SUBSCRIBE_RECRUIT_SERVICE = 2 to 3
        val ENTERPRISE_AUTH = 2 to 4
        val STICK_WORK = 2 to 5
        val REFRESH_WORK = 2 to 6
        val WE_CHAT_WORKER_BANNER = 2 to 7//公众号关注提示
        val WE_CHAT_JOIN_GROUP_BANNER = 2 to 8//加入自然流量群提示
        val INVITE_FRIEND = 2 to 9//邀请好友条幅

        val instance: WorkerTipsBannerUtil = WorkerTipsBannerUtil()

        /**
         * JvmName makes Java callers use obtainInstance(); it returns the eagerly created
         * instance.
         */
        @JvmName("obtainInstance")
        fun getInstance(): WorkerTipsBannerUtil = instance
    }

    fun setIsRefreshWork(isRefreshWork: Boolean) {
        this.isRefreshWork = isRefreshWork
    }

    fun setJobList(
        jobList: List<MyRecruitItemBean>,
        initializationParams: PublishRecruitInitializationBean? = null
    ) {
        // The first call only stores the list; later calls also re-run the job-based checks with
        // no callback, so they leave apiCount unchanged.
        if (jobListReference == null) {
            jobListReference = WeakReference(jobList)
        } else {
            jobListReference = WeakReference(jobList)
            checkStickAndRefreshedWorkStreamer()
            checkLookAndCommunicateWorkerStreamer(initializationParams = initializationParams)
            checkBrowseWorkerTipsStreamer()
        }
    }
    /**
     * Local checks enqueue first, so their tips are already queued when the two backend checks
     * finish and start the queue.
     */
    fun checkStreamerShowCondition(
        jobList: List<MyRecruitItemBean>? = null,
        initializationBean: PublishRecruitInitializationBean? = null
    ) {
        checkBrowseWorkerTipsStreamer(jobList)
        checkGpsNotOpenTipsStreamer()
        checkRealNameAuthAndEnterpriseAuthStreamer()
        checkAttentionWeChatTipsStreamer()
        checkJoinNativeGroupTipsStreamer()
        checkInviteFriendStreamer()
        // The two checks that ask the backend start the queue once both answered.
        checkStickAndRefreshedWorkStreamer(jobList) { judgeStartShowStreamer() }
        checkLookAndCommunicateWorkerStreamer(jobList, initializationBean) { judgeStartShowStreamer() }
    }

    /** The shown tip was closed on the banner: it leaves the queue and the next one shows. */
    fun closeBanner() = onStreamerClose(0)

    //计数满两次后才执行队列启动
    private fun judgeStartShowStreamer() {
        // Example: the first callback raises the count to 1 and returns; the second raises it to
        // 2, resets it to 0 and starts the queue.
        if (++apiCount!=2){
            return
        }
        apiCount=0

        startShowStreamer()
    }

    fun removeBrowseWorkerTipsStreamer() {
        dequeueStreamer(BROWSE_WORKER_INFO)
    }


    fun removeLookerWorkerTipsStreamer() {
        dequeueStreamer(LOOK_WORKER_TIPS)
    }

    fun removeCommunicateWorkerTipsStreamer() {
        dequeueStreamer(COMMUNICATE_WORKER_TIPS)
    }


    fun removeGpsNotOpenTipsStreamer() {
        dequeueStreamer(FIND_WORKER_GPS_NOT_OPEN_TIPS)
    }

    //是否有 浏览工人条幅/解锁沟通工人条幅
    fun isHaveBrowseWorkerTips() = isContainsAssignType(BROWSE_WORKER_INFO)

    fun isHaveLookOrCommunicateWorkerTips(): Boolean {
        return isContainsAssignType(LOOK_WORKER_TIPS) || isContainsAssignType(
            COMMUNICATE_WORKER_TIPS
        )
    }



    override fun checkStreamerTaskComplete() {
        super.checkStreamerTaskComplete()
        // Each check below removes a tip whose condition is now met, reading the current state
        // from UserManager, the job list and permissions.
        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()) {
            dequeueStreamer(WE_CHAT_JOIN_GROUP_BANNER)
        }
        if (UserManager.getWeChatAttentionStatus()){
            dequeueStreamer(WE_CHAT_WORKER_BANNER)
        }
        if (UserManager.isVerified()){
            dequeueStreamer(REAL_NAME_AUTH)
            // Re-running the check after removing the real-name tip lets the enterprise tip be
            // enqueued if that is still missing.
            checkRealNameAuthAndEnterpriseAuthStreamer()
        }
        if (!UserManager.isNotCompanyAuth()
        ){
            dequeueStreamer(ENTERPRISE_AUTH)
        }
        if (true == isRefreshWork){
            dequeueStreamer(REFRESH_WORK)
        }
        // Skipped when the weak list was collected or is empty; otherwise the stick tip goes once
        // any job has a stick status.
        if (jobListReference?.get().isNullOrEmpty().not() && isNotHaveStickWork(jobListReference?.get()).not()){
            dequeueStreamer(STICK_WORK)
        }
        // With no job in approval status 1 or 3, all three worker tips are removed together.
        if (jobListReference?.get().isNullOrEmpty().not() && isHaveRecruitingJob(jobListReference?.get()).not()){
            dequeueStreamer(BROWSE_WORKER_INFO)
            dequeueStreamer(LOOK_WORKER_TIPS)
            dequeueStreamer(COMMUNICATE_WORKER_TIPS)
        }
        if (isHaveGpsPermission()) {
            dequeueStreamer(FIND_WORKER_GPS_NOT_OPEN_TIPS)
        }
    }

    override fun clearStreamerQueue() {
        super.clearStreamerQueue()
        isCheckDialogQueue=1
        isRefreshWork = null
        // Clears the referent but keeps the reference object non-null, so the next setJobList
        // takes the re-check branch.
        jobListReference?.clear()

    }





    // 浏览工人条幅
    private fun checkBrowseWorkerTipsStreamer(jobListTransfer: List<MyRecruitItemBean>? = null) {
        // An empty or null argument falls back to the stored list, and the same fallback is used
        // by the other job-based checks.
        val jobList = if (jobListTransfer.isNullOrEmpty()) jobListReference?.get() else jobListTransfer
        if (!isHaveRecruitingJob(jobList)) return
        var browseWorkerConfigTime = SetupConfigManager.getBrowseWorkerConfigTime()
        // A config time of 0 turns this tip off; any other value allows it until today's task is
        // complete.
        if (browseWorkerConfigTime != 0) {
            if (!BrowseWorkerTipsView.todayTaskIsComplete()) {
                enqueueStreamer(StreamerQueueData().apply {
                    rank = BROWSE_WORKER_INFO
                })
            }
        }
    }

    //地图找人 打开工人提示
    private fun checkGpsNotOpenTipsStreamer() {
        // With no activity on top of the stack the permission can't be checked and nothing is
        // enqueued.
        AppGlobal.instance.getTopActivityOfStack()?.let {
            if (!XPermissionUtils.getInstance().isHaveGpsPermission(it))  //判断是否开启了定位权限
                enqueueStreamer(StreamerQueueData().apply {
                    rank= FIND_WORKER_GPS_NOT_OPEN_TIPS
                })
        }
    }



    //实名认证/企业认证提示
    private fun checkRealNameAuthAndEnterpriseAuthStreamer() {
        if (!UserManager.isVerified()) {//未实名认证
            // The reward wording is used only when the configured bean count is above 0.
            val content = if (SetupConfigManager.getAuthenticationRewardBeanNum() > 0)
                "实名认证马上获得${SetupConfigManager.getAuthenticationRewardBeanNum()}个开工豆"
            else "完成实名认证，更快招到合适的人"
            enqueueStreamer(StreamerQueueData().apply {
                rank= REAL_NAME_AUTH
                this.content=content
            })
        } else if (UserManager.isNotCompanyAuth()) {
            enqueueStreamer(StreamerQueueData().apply {
                rank= ENTERPRISE_AUTH
                this.content="完成企业认证，快速招到牛人"
            })
        }

    }

    // 置顶提示 找人置顶刷新
    private fun checkStickAndRefreshedWorkStreamer(jobListTransfer: List<MyRecruitItemBean>? = null, callBack: (() -> Unit)?= null) {
        // Every return path below, and both request outcomes, call callBack exactly once, which
        // keeps the count in judgeStartShowStreamer correct.
        val jobList = if (jobListTransfer.isNullOrEmpty()) jobListReference?.get() else jobListTransfer
        if (jobList.isNullOrEmpty()){
            callBack?.invoke()
            return
        }

        // The stick tip carries the pid of the first job in the list, whatever its status.
        if (isNotHaveStickWork(jobList))//全没有置顶的岗位  仅置顶第一个岗位
            enqueueStreamer(StreamerQueueData().apply {
                rank= STICK_WORK
                content="置顶岗位，提升招聘效果"
                this.pid=jobList.first().pid

            })
        // The refresh request is made only when a job is in approval status 1 or 3.
        if (!isHaveRecruitingJob(jobList)){
            callBack?.invoke()
            return
        }
        WorkerListRepository.getWorkRefreshed().observeMain().subscribe(
            {
                // A refreshed value of 0 enqueues the refresh tip; a failed response or other
                // values enqueue nothing but still report back.
                if (it.success() && it.data.refreshed==0){
                    enqueueStreamer(StreamerQueueData().apply {
                        rank= REFRESH_WORK
                        content="刷新岗位，更快招到满意的牛人"
                    })
                }
                callBack?.invoke()
                    },{
                callBack?.invoke()
                    }
        ).ignore()

    }

    //浏览工人条幅  解锁沟通工人条幅
    private fun checkLookAndCommunicateWorkerStreamer(jobListTransfer: List<MyRecruitItemBean>? = null, initializationParams: PublishRecruitInitializationBean? = null, callBack: (() -> Unit)?= null) {
        val jobList = if (jobListTransfer.isNullOrEmpty()) jobListReference?.get() else jobListTransfer
        if (!isHaveRecruitingJob(jobList)){
            callBack?.invoke()
            return
        }

        WorkerListRepository.getLookAndContactWorkerNum().observeMain().subscribe(
            {
                // Each tip is enqueued when its count from the backend is at or below its
                // configured threshold.
                if (it.success() && null!=it.data){
                    val findWorkerLookWorkerN = SetupConfigManager.getFindWorkerLookWorkerN()
                    // Example: with a threshold of 5, a viewNum of 3 enqueues the tip and 6 does
                    // not; a null viewNum counts as 0.
                    if (findWorkerLookWorkerN >= (it.data.viewNum ?: 0))
                        enqueueStreamer(StreamerQueueData().apply {
                            rank= LOOK_WORKER_TIPS
                            workerCount=it.data.viewNum
                        })

                    val findWorkerCommunicateWorkerN  = SetupConfigManager.getFindWorkerCommunicateWorkerN()
                    if (findWorkerCommunicateWorkerN  >= (it.data.contactNum ?: 0))
                        enqueueStreamer(StreamerQueueData().apply {
                            rank= COMMUNICATE_WORKER_TIPS
                            workerCount=it.data.contactNum
                        })
                }
                callBack?.invoke()
                // Posts the current flag with the response data and parameters even when the
                // response is not a success; the error branch posts null data instead.
                WorkDataBusManager.postLookAndContactWorkerNum(Triple(isCheckDialogQueue,it.data,initializationParams))
                isCheckDialogQueue=3
            }, {
                callBack?.invoke()
                WorkDataBusManager.postLookAndContactWorkerNum(Triple(isCheckDialogQueue,null,null))
                isCheckDialogQueue=3
            }
        ).ignore()
    }


    /**
     * True only if at least one job has approval_status 1 or 3; a null or empty list gives false.
     */
    private fun isHaveRecruitingJob(jobList: List<MyRecruitItemBean>? = null) =
        !jobList?.filter { it.approval_status == 1||it.approval_status==3 }.isNullOrEmpty()

    /**
     * True when no job has operate_stick_status 1, 2, 3 or 6, including for a null or empty list.
     */
    private fun isNotHaveStickWork(jobList: List<MyRecruitItemBean>? = null) =
        jobList?.filter { it.operate_stick_status in listOf(1,2,3,6) }.orEmpty().isEmpty()

    //关注微信提示  (注册时间戳是否是今天)
    private fun checkAttentionWeChatTipsStreamer() {
        val userRegisterTime = UserManager.getUserRegisterTime()
        // A 10-digit register time is taken as seconds and multiplied by 1000 for milliseconds;
        // other lengths are passed on as they are. Users who registered today get no WeChat tip.
        if(DateUtils.isToady(if (userRegisterTime.toString().length == 10) userRegisterTime * 1000 else userRegisterTime.toLong())) return
        if (!UserManager.getWeChatAttentionStatus()) {
            enqueueStreamer(StreamerQueueData().apply {
                rank= WE_CHAT_WORKER_BANNER
            })
        }
    }

    //加入自然流量群提示
    private fun checkJoinNativeGroupTipsStreamer() {
        // Once the copy-and-go-to-WeChat action has been clicked, this tip is never enqueued
        // again.
        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()) return

        enqueueStreamer(StreamerQueueData().apply {
            rank= WE_CHAT_JOIN_GROUP_BANNER
        })
    }

    //邀请好友条幅
    private fun checkInviteFriendStreamer(){
        // A null extra user info counts as not 1, so no invite tip is enqueued.
        if (UserManager.getUserInfoExtra()?.isShowInviteUser==1){
            enqueueStreamer(StreamerQueueData().apply {
                rank=INVITE_FRIEND
            })
        }
    }

    //订阅招聘管家/活动提示
    fun showSubscribeRecruitService() {
        // Not part of checkStreamerShowCondition; callers enqueue and remove this tip directly.
        enqueueStreamer(StreamerQueueData(rank = SUBSCRIBE_RECRUIT_SERVICE))
    }

    //移除订阅招聘条幅
    fun removeSubscribeRecruitService(){
        dequeueStreamer(SUBSCRIBE_RECRUIT_SERVICE)
    }

}
