/*
 * Builds the queue of tip banners for the work list on top of BaseStreamerQueueUtil, using one
 * shared instance. Each check method reads user, config or permission state and enqueues a
 * StreamerQueueData tagged with one of the companion rank pairs, and checkStreamerTaskComplete
 * dequeues banners whose condition has since been met. Call init first: it binds the owning
 * fragment hash and clears the queue. The enterprise tip is enqueued later, from an asynchronous
 * network response, rather than during the synchronous checks.
 */
package com.torlanex.workimpl.util.worklist

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.EnterpriseSpecialRepository
import com.torlanex.workimpl.ui.findwork.view.streamer.BrowseRecruitTipsView
import com.jz.basic.tools.HtmlTextUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.AppGlobal
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.streamerqueue.BaseStreamerQueueUtil
import com.jz.common.utils.streamerqueue.StreamerQueueData
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.observeMain

class WorkTipsBannerUtil : BaseStreamerQueueUtil() {

    companion object {
        //浏览招聘待办任务
        val BROWSE_RECRUIT_INFO = Pair(1, 1)

        //开启定位服务提醒
        val GPS_NOT_OPEN_TIPS = Pair(2, 1)

        //专属企业特殊提醒
        val ENTERPRISE_SPECIAL_TIPS = Pair(2, 2)

        //实名认证提醒
        val REAL_NAME_AUTH = Pair(2, 5)

        //关注微信公众号
        val ATTENTION_WE_CHAT_TIPS = Pair(2, 6)

        //尚未加入本地群
        val JOIN_NATIVE_GROUP = Pair(2, 7)

        //邀请好友
        val INVITE_FRIEND = Pair(2, 8)

        //设计伪单例
        @JvmField
        val instance = WorkTipsBannerUtil()

        fun getInstance() = instance

        /** The user closed the banner with its close icon. */
        const val SWITCH_TYPE_CLICK_CLOSE = 1
    }

    private var isCheckShow = false

    /**
     * 绑定所属Fragment并清空队列
     */
    fun init(parentFragmentHashCode: Int) {
        // parentFragmentHashCode is inherited; it is set before the queue is cleared, so the reset
        // applies to the newly bound fragment.
        this.parentFragmentHashCode = parentFragmentHashCode
        clearStreamerQueue()
        isCheckShow = false
    }

    /**
     * Enqueues every banner whose condition holds, then asks the base class to start showing them
     * and records that this pass has run.
     */
    private fun checkStreamerShowCondition() {
        //浏览招聘信息Streamer
        checkBrowseRecruitTipsStreamer()
        //关注微信公众号
        checkAttentionWeChatTipsStreamer()
        //GPS未开启
        checkGpsNotOpenTipsStreamer()
        //加入本地群提示
        checkJoinNativeGroupTipsStreamer()
        //实名认证
        checkRealNameAuthStreamer()
        //邀请好友
        checkInviteFriendStreamer()
        //开始显示
        startShowStreamer()
        isCheckShow = true
    }

    override fun checkStreamerTaskComplete() {
        // Runs the base completion check first, then removes each banner whose trigger condition
        // is now satisfied, one independent test per banner.
        super.checkStreamerTaskComplete()

        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()) {
            dequeueStreamer(JOIN_NATIVE_GROUP)
        }

        //关注微信公众号后
        if (UserManager.getWeChatAttentionStatus()){
            dequeueStreamer(ATTENTION_WE_CHAT_TIPS)
        }

        //实名认证成功后，移除这个
        if (UserManager.isVerified()){
            dequeueStreamer(REAL_NAME_AUTH)
        }

        //开启gps权限成功后
        if (isHaveGpsPermission()){
            dequeueStreamer(GPS_NOT_OPEN_TIPS)
        }
    }

    fun removeGpsNotOpenTipsStreamer() {
        dequeueStreamer(GPS_NOT_OPEN_TIPS)
    }

    /**
     * 浏览招聘信息任务完成
     */
    fun removeBrowseRecruitTipsStreamer(){
        dequeueStreamer(BROWSE_RECRUIT_INFO)
    }

    fun isHaveBrowseRecruitTips(): Boolean {
        return isContainsAssignType(BROWSE_RECRUIT_INFO)
    }

    private fun checkBrowseRecruitTipsStreamer() {
        // Enqueues only when a non-zero browse-recruit config time exists and today's browse task
        // is not yet complete.
        if (SetupConfigManager.getBrowseRecruitConfigTime()!=0L&&!BrowseRecruitTipsView.todayTaskIsComplete()){
            val data = StreamerQueueData().apply {
                rank = BROWSE_RECRUIT_INFO
            }
            enqueueStreamer(data)
        }
    }

    /**
     * GPS权限未开启提示
     */
    private fun checkGpsNotOpenTipsStreamer() {
        // Without a top activity there is nothing to check permission against, so no GPS banner is
        // queued.
        val topActivity = AppGlobal.instance.getTopActivityOfStack()?:return
        if (!(XPermissionUtils.getInstance().isHaveGpsPermission(topActivity))){
            val data = StreamerQueueData().apply {
                rank = GPS_NOT_OPEN_TIPS
            }
            enqueueStreamer(data)
        }
    }

    /**
     * 实名认证提示
     */
    private fun checkRealNameAuthStreamer() {
        // Requires both an unverified user and a positive getUserRole(0) result.
        if (!UserManager.isVerified()&&UserManager.getUserRole(0) > 0) {
            // With a configured reward, for example 5, the text names 5 开工豆; with 0 or less, a
            // generic prompt is used instead.
            var showContent = if (SetupConfigManager.getAuthenticationRewardBeanNum()>0) {
                "实名认证马上获得${ SetupConfigManager.getAuthenticationRewardBeanNum()}个开工豆"
            } else {
                "实名认证将让您更快速找到工作"
            }
            val data = StreamerQueueData().apply {
                rank = REAL_NAME_AUTH
                content = showContent
            }
            enqueueStreamer(data)
        }
    }

    /**
     * 加入本地群提示
     */
    private fun checkJoinNativeGroupTipsStreamer() {
        // Once the user has clicked copy-and-go-to-WeChat, the banner is never queued again;
        // otherwise it is always queued.
        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()){
            return
        }
        val data = StreamerQueueData().apply {
            rank = JOIN_NATIVE_GROUP
        }
        enqueueStreamer(data)
    }

    /**
     * 关注微信公众号
     */
    private fun checkAttentionWeChatTipsStreamer() {
        val time = UserManager.getUserRegisterTime()
        // A ten-digit value is read as seconds and multiplied by 1000 to give milliseconds; any
        // other length is passed through unchanged.
        val flag = if (time.toString().length == 10) {
            time * 1000
        } else {
            time
        }
        // Users who registered today do not get the WeChat follow banner.
        if (DateUtils.isToady(flag)){
            return
        }
        if (!UserManager.getWeChatAttentionStatus()){
            val data = StreamerQueueData().apply {
                rank = ATTENTION_WE_CHAT_TIPS
            }
            enqueueStreamer(data)
        }
    }

    private fun checkInviteFriendStreamer() {
        val isShowInviteUser = UserManager.getUserInfoExtra()?.isShowInviteUser
        // Only an exact value of 1 queues the banner; missing extra info gives null and nothing is
        // queued.
        if (isShowInviteUser==1){
            val data = StreamerQueueData().apply {
                rank = INVITE_FRIEND
            }
            enqueueStreamer(data)
        }
    }

    /**
     * 专属企业特殊提醒
     */
    fun checkEnterpriseSpecialTipsStreamer(workTypeList:List<WorkTypeDto>?){
        // A null or empty list skips the request entirely.
        if (workTypeList.isNullOrEmpty()){
            return
        }
        // All entries must have exclusive equal to 1; a single other value aborts.
        if (workTypeList.any { it.exclusive != 1 }){
            return
        }

        // For num 3, the content is the blue prefix, then a red 3, then a blue 条.
        fun getContent(num: Int): String {
            return HtmlTextUtils.getHtml("#0B7CEB","·下方岗位信息，可免费联系")+
                    HtmlTextUtils.getHtml("#FF5832",num.toString())+
                    HtmlTextUtils.getHtml("#0B7CEB","条")
        }

        // Ids that are null are dropped before the request, and the banner is enqueued from the
        // main-thread callback.
        EnterpriseSpecialRepository.getEnterpriseFreeContactConfig(workTypeList.mapNotNull { it.id }).observeMain().subscribe {
            if (it.success() && it.data != null) {
                val freeContactNum = it.data?.free_contact_num?:0
                // A missing count defaults to 0, and a count of 0 produces no banner.
                if (freeContactNum==0) return@subscribe
                val data = StreamerQueueData().apply {
                    rank = ENTERPRISE_SPECIAL_TIPS
                    content = getContent(freeContactNum)
                }
                enqueueStreamer(data)
            }
        }.ignore()
    }

    fun checkStreamerShowCondition(workTypeList: List<WorkTypeDto>?) {
    }
}
