package com.torlanex.workimpl.util

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactHelper
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isHiring

/**
 * The work detail page's bottom buttons for another user's recruitment: the call button (tag
 * [TAG_CALL]) and, where the backend allows chatting on the detail ([WorkDetailRepo.jobDetailsChatSwitch]),
 * the chat button (tag [TAG_CHAT]); a recruitment no longer hiring shows its state instead. A tap
 * runs the contact chain ([contactAction]) with the detail's pid, publisher and scene.
 */
class WorkDetailBottomBtnsWrapper(private val activity: FragmentActivity) {

    companion object {
        /** A button's tag (viewTag): contact by phone. */
        const val TAG_CALL = 0

        /** A button's tag (viewTag): contact by chat. */
        const val TAG_CHAT = 1

        /** Where a contact starts (viewType): the bottom bar (or the page's own call request). */
        const val FROM_BOTTOM = 0

        /** The middle button in the detail. */
        const val FROM_MIDDLE = 1

        /** The publisher's card. */
        const val FROM_BOSS_CARD = 2
    }

    /** The free-contact code the page hands on: "1" when the viewer contacts this publisher free. */
    fun getFreeCodeForContact(project: WorkDetailProject?): String = if (project?.free_call_tag == 1) "1" else ""

    /**
     * The call button's look beside the chat button: with both shown the call is the plain one
     * (its text in the primary colour), alone it is the main button (white text).
     */
    fun changeClCallLayoutBackground(tvBottomCall: TextView?, llBottomCall: View?, clCallLayout: View?, flBottomChat: View?) {
        if (flBottomChat?.visibility == View.VISIBLE && llBottomCall?.visibility == View.VISIBLE) {
            clCallLayout?.background = ContextCompat.getDrawable(activity, R.drawable.work_detail_chat_btn_norm_bg)
            tvBottomCall?.setTextColor(ContextCompat.getColor(activity, R.color.scaffold_primary))
        } else {
            tvBottomCall?.setTextColor(Color.WHITE)
        }
    }

    /** Shows the buttons for [repo] and makes each tap start its contact. */
    fun showBtns(
        contactHelper: IContactHelper,
        repo: WorkDetailRepo,
        pageType: Int,
        clCallLayout: View,
        flBottomChat: View,
        tvBottomCall: TextView?,
        llBottomCall: View,
        tvBottomStatus: TextView?,
        tvBottomChatText: TextView?,
        tvBtnCall: View?,
        clDetailBossContent: View?,
        shadowGuideChatPop: View?,
    ) {
        val project = repo.project
        if (!isHiring(project)) {
            clCallLayout.visibility = View.GONE
            llBottomCall.visibility = View.GONE
            flBottomChat.visibility = View.GONE
            shadowGuideChatPop?.visibility = View.GONE
            tvBottomStatus?.visibility = View.VISIBLE
            tvBottomStatus?.text = when {
                project == null -> "招工信息已失效"
                project.is_full_tag == 0 -> "已招满"
                project.is_expired == 1 -> "招工信息已过期"
                else -> "已停止招聘"
            }
            return
        }
        tvBottomStatus?.visibility = View.GONE
        clCallLayout.visibility = View.VISIBLE
        llBottomCall.visibility = View.VISIBLE
        clCallLayout.tag = TAG_CALL
        tvBottomCall?.text = if (isContacted(repo)) "继续联系" else "拨打电话"
        flBottomChat.visibility = if (repo.jobDetailsChatSwitch) View.VISIBLE else View.GONE
        flBottomChat.tag = TAG_CHAT
        tvBottomChatText?.text = "聊一聊"

        clCallLayout.setOnClickListener { contactAction(FROM_BOTTOM, TAG_CALL, repo, pageType, contactHelper) }
        flBottomChat.setOnClickListener { contactAction(FROM_BOTTOM, TAG_CHAT, repo, pageType, contactHelper) }
        tvBtnCall?.setOnClickListener { contactAction(FROM_MIDDLE, it.tag as? Int ?: TAG_CALL, repo, pageType, contactHelper) }
        clDetailBossContent?.setOnClickListener {
            contactAction(FROM_BOSS_CARD, if (repo.jobDetailsChatSwitch) TAG_CHAT else TAG_CALL, repo, pageType, contactHelper)
        }
        changeClCallLayoutBackground(tvBottomCall, llBottomCall, clCallLayout, flBottomChat)
    }

    /**
     * Runs the contact chain for the recruitment of [repo]: by chat for [TAG_CHAT], else by phone.
     * The scene is the page's type, or from the recruitment's kind (0 construction, 2 the others).
     */
    fun contactAction(viewType: Int, viewTag: Int, repo: WorkDetailRepo?, pageType: Int, contactHelper: IContactHelper) {
        val project = repo?.project ?: return
        val chat = viewTag == TAG_CHAT
        contactHelper.contactParams(
            ContactCategoryEnum.RECRUITMENT,
            if (chat) ContactTypeEnum.CHAT else ContactTypeEnum.CALL,
            ContactConfigParamsBean().apply {
                pid = project.pid
                uid = repo.publish_user?.uid?.toLongOrNull() ?: 0L
                contacted = isContacted(repo)
                scene = if (pageType == 0) (if (project.pub_type.toString() == "0") 0 else 2) else pageType
                markParams = ContactConfigParamsBean.MarkParams("/recruit/info/detail").apply {
                    trigger = when {
                        chat -> "发起聊天"
                        viewType == FROM_MIDDLE -> "中间拨打电话"
                        viewType == FROM_BOSS_CARD -> "雇主卡片"
                        else -> "拨打电话"
                    }
                }
            }
        ).process()
    }

    /** Whether the viewer contacted this publisher before (my_info's call_phone_num: a count, or its is_contact). */
    private fun isContacted(repo: WorkDetailRepo): Boolean {
        val callPhoneNum = (Gson().toJsonTree(repo.my_info ?: return false) as? JsonObject)?.get("call_phone_num") ?: return false
        return when {
            callPhoneNum.isJsonObject -> callPhoneNum.asJsonObject.get("is_contact")?.takeIf { it.isJsonPrimitive }?.asInt == 1
            callPhoneNum.isJsonPrimitive -> callPhoneNum.asJsonPrimitive.isNumber && callPhoneNum.asInt > 0
            else -> false
        }
    }
}
