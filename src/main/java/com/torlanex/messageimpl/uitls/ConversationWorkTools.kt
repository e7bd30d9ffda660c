/*
 * Decides when chat screens show hurry-up snackbars and job or worker recommendation cards, and
 * records that they were shown. The checks read ConversationExtraHelper counts synchronously on
 * the calling thread. The mark methods write on RxJava's io scheduler with a fire-and-forget
 * subscribe. A check made right after a mark can therefore run before the write lands. The
 * recommendation checks fail fast in a fixed order: role, then an earlier recommendation in this
 * conversation, then the daily cap, then the two-minute cooldown, then the last-message rule.
 */
package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.helper.ConversationExtraHelper
import com.jz.basic.tools.DateTools
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.common.mamanger.UserManager

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 聊天工作信息卡片
 */
object ConversationWorkTools {

    //计算
    // > 三天，是则显示，
    // 或者已读人数 > 0
    // 才显示， 否则不显示
    fun shouldShowSeekJobAsapSnakeBar(lastMessage: MessageInfoBean?): Boolean {
        // With no last message there is nothing to judge, so nothing is shown.
        lastMessage ?: return false
        val isSelf = MessageShowViewUtils.isUserSelfSend(lastMessage.msgSender)
        val time = System.currentTimeMillis()
        // Only messages the user sent can qualify. If anyone has read the message, the result is
        // true. Otherwise it is true once 259,200,000 ms (3 days) have passed since sendTime. A
        // null sendTime counts as 0, so it passes at once. Messages from the other party return
        // false.
        if (isSelf) {
            //需要启用已读之后才能判定
            val readCount = lastMessage.readMemberCount ?: 0
            if (readCount > 0) {
                return true
            }
            //已读人数不大于0的情况下需要判定是否已经过了,未读，是否已经过3天了
            return time - (lastMessage.sendTime ?: 0L) >= 3 * 24 * 60 * 60 * 1000L
        }
        //默认不显示
        return false
    }

    //计算
    // > 16小时，是则显示，
    // 或者已读人数 > 0
    // 才显示， 否则不显示
    fun shouldShowRecruitAsapSnakeBar(lastMessage: MessageInfoBean?): Boolean {
        lastMessage ?: return false
        val isSelf = MessageShowViewUtils.isUserSelfSend(lastMessage.msgSender)
        val time = System.currentTimeMillis()
        // Same rule with a 57,600,000 ms (16 hour) wait. The difference is that messages from the
        // other party return true here instead of false.
        if (isSelf) {
            //需要启用已读之后才能判定
            val readCount = lastMessage.readMemberCount ?: 0
            if (readCount > 0) {
                return true
            }
            //已读人数不大于0的情况下需要判定是否已经过了,未读，是否已经过16小时了
            return time - (lastMessage.sendTime ?: 0L) >= 16 * 60 * 60 * 1000L
        }
        //默认显示
        return true
    }

    // 1、招聘会话，
    // 2、当前聊天的会话无推荐记录
    // 3、当天推荐总次数不能超过2次，且两次间隔不小于2分钟。
    // 4、招聘会期间，最后一条消息须为本人发送，且已读人数 > 0 或已超过三天
    fun checkIfRecommendJob(
        conversationId: Long?,
        role: Int?,
        message: MessageInfoBean?,
        recruitmentOnline: Boolean?
    ): Boolean {
        // Only role 1 (the recruitment conversation in the rules above) can get a job
        // recommendation.
        if (role == null || role != 1) {
            //不满足第1条规则
            return false
        }
        //不满足第2条规则

        if (ConversationExtraHelper.countRecommendByConversation(conversationId) > 0) {
            return false
        }
        //不满足第3条规则
        //超过两次处理
        if (ConversationExtraHelper.countRecommendJobCountAfter(DateTools.todayMidnight()) >= 2) {
            // todayMidnight is the lower bound, so this counts today's job recommendations. At 2
            // or more, a third is refused.
            return false
        }
        //两次间隔不能小于2分钟
        if (ConversationExtraHelper.countRecommendJobCountAfter(System.currentTimeMillis() - (120 * 1000)) > 0) {
            // Cooldown: any job recommendation in the last 120,000 ms blocks. One recorded 90 s
            // ago blocks, while one 130 s ago does not.
            return false
        }
        //如果不是在招聘会则直接判定满足规则
        if (recruitmentOnline != true) {
            // A false or null fair flag passes without looking at the message at all.
            return true
        }
        if (message == null) return false
        // 如果是在招聘会则判定规则4
        val time = System.currentTimeMillis()

        //最后一条消息须是自己发送，且已读人数大于0或超过三天没回复
        val isSelf = message.msgSender == UserManager.getUserId().toLongOrNull()
        //需要启用已读之后才能判定
        val readCount = message.readMemberCount ?: 0
        // An unread own message needs 3 days to pass. A read own message passes at once. A message
        // from anyone else fails.
        return if (isSelf && readCount <= 0) {
            time - (message.sendTime ?: 0L) >= 3 * 24 * 60 * 60 * 1000L
        } else {
            isSelf
        }
    }

    // 记录当前会话已推荐职位
    fun consumerRecommendJob(conversationId: Long?) {
        // The mark is written later on an io thread, and the caller does not wait for it.
        Observable.fromCallable {
            ConversationExtraHelper.maskRecommendJob(conversationId)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    //1、求职会话，
    //2、当前聊天的会话无推荐记录
    //3、当天推荐总次数不能超过2次，且两次间隔不小于2分钟。
    //4、最后一条消息是本人发送且未读时，需超过16小时才推荐。
    fun checkIfRecommendWorker(
        conversationId: Long?, role: Int?,
        message: MessageInfoBean?
    ): Boolean {
        // Only role 2 (the job-seeking conversation) can get a worker recommendation.
        if (role == null || role != 2) {
            return false
        }
        if (ConversationExtraHelper.countRecommendByConversation(conversationId) > 0) {
            return false
        }

        //不满足规则3
        //当天超过2次处理
        if (ConversationExtraHelper.countRecommendWorkerCountAfter(DateTools.todayMidnight()) >= 2) {
            // Same daily cap, but it uses the worker count rather than the job count.
            return false
        }
        //两次间隔不能小于2分钟
        if (ConversationExtraHelper.countRecommendWorkerCountAfter(System.currentTimeMillis() - (120 * 1000)) > 0) {
            return false
        }
        // There is no fair gate here, so a message is always required.
        if (message == null) {
            return false
        }
        val time = System.currentTimeMillis()
        //最后一条消息是自己发送且未读时需超过16小时，否则直接推荐
        val isSelf = message.msgSender == UserManager.getUserId().toLongOrNull()
        //需要启用已读之后才能判定
        val readCount = message.readMemberCount ?: 0
        // Only an unread own message waits (57,600,000 ms, 16 hours). A read message or one from
        // the other party passes at once.
        return if (isSelf && readCount <= 0) {
            time - (message.sendTime ?: 0L) >= 16 * 60 * 60 * 1000L
        } else {
            true
        }
    }

    // 记录当前会话已推荐工人
    fun consumerRecommendWorker(conversationId: Long?) {
        Observable.fromCallable {
            ConversationExtraHelper.markRecommendWorker(conversationId)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * True once any work-card record exists for this conversation.
     */
    fun conversationWorkCardAlreadyDisplayed(conversationId: Long?): Boolean {
        return ConversationExtraHelper.countWorkCardAlreadyDisplayed(conversationId) > 0
    }

    fun markConversationWorkCardAlreadyDisplayed(conversationId: Long?) {
        Observable.fromCallable {
            ConversationExtraHelper.markWorkCardAlreadyDisplayed(conversationId)
        }.subscribeOn(Schedulers.io()).subscribe()
    }


    /**
     * The record goes through ConversationEventManager on the io scheduler, asynchronously like
     * the other marks.
     */
    fun recordShowPublishRecruitmentGuide(conversation: Long?) {
        Observable.fromCallable {
            ConversationEventManager.PublishRecruitmentGuide.recordShown(conversation)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Unlike the other marks, this updates the shared counter and timestamp synchronously on the
     * calling thread.
     */
    fun onInfoCompletionGuided() {
        DialogGuidePerfectResumeTips.count += 1
        DialogGuidePerfectResumeTips.lastGetTime = System.currentTimeMillis()
    }
}
