package com.user.i

/**
 * A page that shows the signed-in user's counters: whoever learns a new value (a push, another
 * page) hands it to the receiver.
 */
interface IUserInfoReceiver {
    fun onKaigongBeanAmountChanged(amount: Int)
    fun onPointsAmountChanged(amount: Int?)
    fun onMyRecruitmentUnreadChanged(count: Int?)
    fun onMyCvUnreadChanged(count: Int?)
    fun onFeedbackUnreadChanged(count: Int?)
}
