package com.torlanex.messageimpl.ui.delegate

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.common.compat.service.IChatMessageNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.messageimpl.R
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.LocationDataInfo
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.media.MediaPlayerManager
import com.torlanex.messageimpl.ui.activity.MessageBaseActivity
import com.torlanex.messageimpl.ui.activity.MessageViewImageActivity
import com.torlanex.messageimpl.ui.adapter.viewholder.MessageChatViewHolder
import com.torlanex.messageimpl.view.MessageSafetyView
import com.jz.basic.tools.view.KeyboardUtils

/**
 * The chat page's clicks on its bar and on message rows, carried out through the page: the heads
 * open the recruitment or resume talked about, an exchange card's answers agree or refuse, the
 * call card calls, a WeChat card copies the number; a picture opens the viewer on the chat's
 * pictures, a voice message plays, a place opens the map.
 */
class MessageClickDelegate(private val activity: MessageBaseActivity, private val groupInfo: GroupInfoBean?) {

    /**
     * Reporting needs the user's real name first; then the report page as the chat settings' 举报 opens it: about the
     * recruitment talked about, or a recruiter's about the worker.
     */
    fun verifyUserId(@StringRes tips: Int) {
        if (!UserManager.isVerified()) {
            JgjCommonToast.instance().showShortToast(activity, activity.getString(tips), -2)
            return
        }
        val contacted = (activity.mViewModel.getRecruitmentLive().value?.readContacted() ?: false) ||
            (activity.mViewModel.getResumeLive().value?.readContacted() ?: false)
        ServiceHelper.getServiceProvider(IChatMessageNavigationService::class.java)?.navigationToReportPage(
            "${groupInfo?.beUid ?: 0}", groupInfo?.roleType ?: 1, "${groupInfo?.extendInfo?.pid ?: 0}", if (contacted) 1 else 0, activity)
    }

    /** The company certification page. */
    fun showVerifyCompanyWxEnter() {
        CommonH5NavigationUtil.jumpToEnterpriseAuthPage()
    }

    /** Back to the recruitment the conversation is about. */
    fun jobCnxBack() {
        openRecruitment()
    }

    fun openSafetyPrivilege() {
        MessageSafetyView(activity).showSafeDialog(groupInfo?.roleType ?: UserManager.getUserRole(1))
    }

    fun toPublishJob(groupInfo: GroupInfoBean?) {
        if (groupInfo?.roleType != 2) return
        ARouter.getInstance().build(PATH_PUBLISH_RECRUIT).navigation(activity)
    }

    /** A message row's [view] tapped; whether the tap was used. */
    fun onMessageClick(message: MessageInfoBean, position: Int, view: View): Boolean {
        val msgId = message.msgId ?: 0L
        return when (view.id) {
            R.id.view_head_left -> openOtherSide()
            R.id.tv_agree, R.id.tv_refuse -> {
                val status = if (view.id == R.id.tv_agree) 1 else 2
                when (message.msgType) {
                    "exchangeWechat" -> if (status == 1) activity.checkWechatNumber(msgId) else activity.agreeWithChangeWeChat(status, msgId)
                    "exchangePhone" -> activity.agreeWithChangePhone(status, msgId)
                    "applyFor", "applyJob", "applyInvite" -> activity.modifyForemanAutoConversationAgree(status, message)
                    else -> activity.agreeWithChangeWeChat(status, msgId)
                }
                true
            }
            R.id.cl_call_now, R.id.tv_call_phone -> {
                activity.callNow()
                true
            }
            R.id.iv_image_left, R.id.iv_image_right -> openPictures(message)
            R.id.ll_left_voice, R.id.ll_right_voice -> {
                MessageChatViewHolder.fileSource(message, VoiceDataInfo::class.java)?.let { MediaPlayerManager.getInstance().startPlay(it) } != null
            }
            R.id.cv_detail_map_left, R.id.cv_detail_map_right -> openPlace(message)
            R.id.tv_copy_wechat -> {
                val text = runCatching { JsonProxy.instance().fromJson(message.dataJson, MessageDataInfo::class.java)?.text }.getOrNull()
                if (!text.isNullOrEmpty()) {
                    KeyboardUtils.setClipboardContent(activity, text)
                    JgjCommonToast.instance().showShortToast(activity, "复制成功", 1)
                }
                true
            }
            else -> false
        }
    }

    /** The viewer on the chat's pictures, at the one tapped. */
    private fun openPictures(message: MessageInfoBean): Boolean {
        val pictures = activity.getMessageAdapter().data.filter { it.msgType == "pic" && MessageChatViewHolder.imageSource(it) != null }
        val urls = pictures.mapNotNull { MessageChatViewHolder.imageSource(it) }
        if (urls.isEmpty()) return false
        activity.startActivity(Intent(activity, MessageViewImageActivity::class.java)
            .putStringArrayListExtra("image_urls", ArrayList(urls))
            .putExtra("current_position", pictures.indexOf(message).coerceAtLeast(0)))
        return true
    }

    /** The map on a place message's point ("longitude,latitude"). */
    private fun openPlace(message: MessageInfoBean): Boolean {
        val place = runCatching { JsonProxy.instance().fromJson(message.dataJson, LocationDataInfo::class.java) }.getOrNull() ?: return false
        val (lng, lat) = place.longLat?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 } ?: return false
        CommonARouterNavigationUtils.navigationToProjectMap(lng, lat, place.title, true)
        return true
    }

    /** The other side's head: the recruitment (1) or the worker's card (2) the page holds. */
    private fun openOtherSide(): Boolean = when (activity.getHeadClickJumpType()) {
        1 -> openRecruitment()
        2 -> {
            val uid = groupInfo?.beUid ?: 0L
            CommonH5NavigationUtil.jumpToOtherUserCard("uid=$uid", uid)
            true
        }
        else -> false
    }

    private fun openRecruitment(): Boolean {
        val pid = groupInfo?.extendInfo?.pid ?: 0L
        if (pid <= 0L) return false
        ARouter.getInstance().build(PATH_WORK_DETAIL).withString("pid", pid.toString()).navigation(activity)
        return true
    }

    companion object {
        const val PATH_WORK_DETAIL = "/work_impl/ui/work_detail/work_detail_activity"
        const val PATH_PUBLISH_RECRUIT = "/work_impl/ui/publish_recruit/publish_recruitment_activity"
    }
}
