package com.torlanex.jlongg.main.service

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.msg.TraceUserChatActivity
import com.torlanex.messagei.i.IMessageInAppService
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.jz.common.ActivityStackManager

/**
 * The app shell's side of the message part: the message tab's "follow up on the unanswered" entry
 * opens the follow-up chat page (TraceUserChatActivity) with those conversations.
 */
class MessageInAppService : IMessageInAppService {

    override fun init(context: Context?) {}

    override fun onClickTraceChat(groupInfoListJson: String) {
        val list: ArrayList<GroupInfoBean> = try {
            Gson().fromJson(groupInfoListJson, object : TypeToken<ArrayList<GroupInfoBean>>() {}.type)
        } catch (e: Exception) {
            null
        } ?: return
        val context: Context = ActivityStackManager.getTopActivity() ?: UclientApplication.getInstance()
        val intent = Intent(context, TraceUserChatActivity::class.java).putExtra("groupInfoList", list)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
