package com.torlanex.messagei.i

import com.alibaba.android.arouter.facade.template.IProvider

/** What the app's side does for the message module (looked up through ServiceHelper). */
interface IMessageInAppService : IProvider {
    /** The "follow up on the unanswered" entry was tapped: [groupInfoListJson] is the conversations (JSON list). */
    fun onClickTraceChat(groupInfoListJson: String)
}
