package com.torlanex.messageimpl.bean.vo

import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail

/**
 * What the chat page shows above the messages: the "hurry" tip (ASAP) or the conversation's work
 * card (the recruitment for a worker, the resume for a boss), whether the card was shown before
 * (then it opens folded) and the conversation's scenario (3 the user started it, 4 the other side,
 * 1 other).
 */
data class ConversationWorkCardOrAsapVo(
    val showAsap: Boolean,
    val conversationWorkCardAlreadyDisplayed: Boolean?,
    val asapText: CharSequence?,
    val scenario: Int,
    val recruitment: IRecruitmentDetail?,
    val resume: IResumeDetail?,
) {
    val workCardAlreadyDisplayed: Boolean?
        get() = conversationWorkCardAlreadyDisplayed

    /** Whether the user started the conversation (scenario 3). */
    val initiator: Boolean
        get() = scenario == 3
}
