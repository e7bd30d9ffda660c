/*
 * Routes a resume contact request that was tagged with interceptor id 23. It chooses a new id and
 * hands the bean back through the contact operation listener's processInner. The choice depends on
 * the prepared payType and payTypeKind, on whether the bean cost exceeds the user's beans, on the
 * quick-call equity state and on a remotely read classification of "a" or "b". A flag kept in
 * DataStoreProxy lets the quick-call consumption dialog show only once; after that the request
 * proceeds silently. Dialog shows and button clicks are recorded as analytics events.
 */
package com.jz.common.contact.chain.resume

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.bean.EconomicalBean
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.compat.service.IUserConfiguration
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.contact.util.ContactResultMarkEventUtil
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog

internal class ResumeContactCentralInterceptor(private val activity: Activity) :
    AbstractContactInterceptorChain() {
    override fun interceptorId(): Int = 23

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // Acts only when the bean already carries this id, and then returns true so no later
        // interceptor runs; other data is delegated to the base chain.
        return if (data.currentInterceptorId == interceptorId()) {
            handleData(data)
            true
        } else {
            super.intercept(data)
        }
    }

    private fun handleData(data: ContactInterceptorChainBean) {
        val preparationDataBean = data.contactPreparationDataBean

        // This check runs first, so a CALL with a null payType goes straight to id 29. A CHAT with
        // a null payType skips both payType 2 checks and ends with id 0.
        if (preparationDataBean.payType == null && data.contactType == ContactTypeEnum.CALL) {
            processInner(data, 29)
            return
        }


        // payType 2 with payTypeKind 13 to 16 shows the consumption dialog. Kind 2 compares beans.
        // Every other combination ends below with id 0.
        if (preparationDataBean.payType == 2 && setOf(13, 14, 15, 16).contains(preparationDataBean.payTypeKind)) {
            //显示权益消耗提示弹窗
            showConsumeQuickCallEquityDialog(data)
            return
        }

        if (preparationDataBean.payType == 2 && preparationDataBean.payTypeKind == 2) {
            //沟通豆范围内沟通
            handleBeansData(data)
            return
        }

        processInner(data)
    }

    private fun showConsumeQuickCallEquityDialog(data: ContactInterceptorChainBean) {
        // Once putFatigueValue has stored true, the dialog is skipped and the request continues
        // with id 0.
        if (getFatigueValue()) {
            processInner(data)
            return
        }

        SimpleActionDialog.Builder(activity)
            .setContent("平台赠送的沟通牛人权益已消耗完，继续沟通会消耗您的极速电话卡权益。是否继续？")
            .setNegativeButtonText("暂不沟通").setPositiveButtonText("继续沟通")
            .setNegativeWidthFixed(true)
            .setOnCloseClickListener { env, view ->
                onConsumeQuickCallEquityDialogBtnClickMark("关闭", 3)
                env.dismiss()
            }
            .setOnNegativeClickListener { env, view ->
                onConsumeQuickCallEquityDialogBtnClickMark("暂不沟通", 1)
                env.dismiss()

            }
            .setOnPositiveClickListener { env, view ->
                onConsumeQuickCallEquityDialogBtnClickMark("继续沟通", 2)
                env.dismiss()
                // Only the positive button continues the request; close and negative just dismiss,
                // leaving the bean unprocessed.
                processInner(data)
            }.build().show()

        // The flag is written as soon as the dialog is shown, not on a click, so even a dismissed
        // dialog is never shown again.
        putFatigueValue()

        AppMarKEventUtil.initialize().showModal(
            MarkCompatUtil.getMarKatPage(),
            "消耗电话卡提示弹窗", "popup"
        )

    }

    private fun handleBeansData(data: ContactInterceptorChainBean) {
        val preparationDataBean = data.contactPreparationDataBean
        // Null values count as 0. For example, cost 5 against 3 beans is insufficient, while cost
        // 3 against 3 beans proceeds with id 0.
        if ((preparationDataBean?.currentExpendBeans ?: 0)
            > (data.contactPreparationDataBean?.userBeans ?: 0)
        ) {
            // A failed contact result is recorded only on the insufficient-beans path.
            ContactResultMarkEventUtil.contactResultMarkEvent(data, false)
            //计算豆子不足
            if (data.contactType == ContactTypeEnum.CHAT || data.contactType == ContactTypeEnum.EXCHANGE_WECHAT) {
                // For CHAT and EXCHANGE_WECHAT, a still-usable quick-call equity lets the request
                // continue with id 0. Otherwise, and for every other contact type, performTestPlan
                // picks the id.
                val isInvalid = checkQuickCallEquityTimesInvalid(data.userRightsInfoBean?.quickCall)
                if (isInvalid) {
                    //快拨权益被消耗完，走算法分流
                    performTestPlan(data)

                } else {
                    processInner(data)
                }
            } else {
                performTestPlan(data)
            }

        } else {
            processInner(data)
        }


    }

    /**
     * The id defaults to 0 and is written onto the bean before the hand-off. If the listener is
     * null, the id is still set but nothing else happens.
     */
    private fun processInner(data: ContactInterceptorChainBean, currentInterceptorId: Int = 0) {
        data.currentInterceptorId = currentInterceptorId
        getMIContactOperationListener()?.processInner(data)
    }




    /**
     * 算法abc测试分流测试
     */
    private fun performTestPlan(data: ContactInterceptorChainBean) {
        // Without enterprise equity it only asks the listener to fetch it and returns without
        // setting any id.
        if (data.enterpriseEquity == null) {
            //企业权益未获取时先请求
            getMIContactOperationListener()?.getEnterpriseEquity()
            return
        }

        val quickCalEquity = data.userRightsInfoBean?.quickCall
        val unlimitedChatEquity = data.userRightsInfoBean?.unlimitedChat

        val currentInterceptorId: Int
        // This branch applies when called is false and resumeContactStatus is neither 2 nor 3.
        // Only here can an expired quick-call equity on a CALL produce id 29.
        if (data.contactConfigParamsBean.called.not() && !(setOf(3, 2)).contains(data.contactConfigParamsBean.resumeContactStatus)) {
            // 电话方式且权益过期了才走权益过期逻辑

            if (checkEquityExpired(quickCalEquity) && data.contactType == ContactTypeEnum.CALL) {
                //权益到期
                currentInterceptorId = 29
            } else {
                //根据kv2判断走哪个分组页面
                val pageType = ARouter.getInstance().navigation(IUserConfiguration::class.java).readResumePurchaseGuideClassify()
                // The classification is compared case-insensitively. For a CHAT, "A" gives 30 and
                // "b" gives 31; null, other values or non-CHAT types give 25. For example, a CALL
                // with an unexpired equity and "a" gives 25.
                currentInterceptorId = if (pageType?.equals("a", true) == true && data.contactType == ContactTypeEnum.CHAT) {
                    //电话次卡上a
                    30
                } else {
                    val pageTypeInner = ARouter.getInstance().navigation(IUserConfiguration::class.java).readResumePurchaseGuideClassify()
                    if (pageTypeInner?.equals("b", true) == true && data.contactType == ContactTypeEnum.CHAT) {
                        //电话次卡上b
                        31
                    } else {
                        //走默认
                        25
                    }
                }
            }
        } else {
            //根据kv2判断走哪个分组页面
            val pageType = ARouter.getInstance().navigation(IUserConfiguration::class.java).readResumePurchaseGuideClassify()
            // Same mapping as above, but without the expiry check.
            currentInterceptorId = if (pageType?.equals("a", true) == true && data.contactType == ContactTypeEnum.CHAT) {
                //电话次卡上a
                30
            } else {
                //根据kv2判断走哪个分组页面
                val pageTypeInner = ARouter.getInstance().navigation(IUserConfiguration::class.java).readResumePurchaseGuideClassify()
                if (pageTypeInner?.equals("b", true) == true && data.contactType == ContactTypeEnum.CHAT) {
                    //电话次卡上b
                    31
                } else {
                    //走默认
                    25
                }
            }

        }

        processInner(data, currentInterceptorId)
    }

    private fun checkAbTestPlan(quickCalEquity: EconomicalBean?, unlimitedChatEquity: EconomicalBean?, enterpriseEquity: EnterpriseEquityBean?): Boolean {
        return (checkEquityExpired(quickCalEquity) && checkEquityExpired(unlimitedChatEquity) && checkEnterpriseEquityExpired(enterpriseEquity)) ||
                (checkEquityHadBuy(quickCalEquity).not() && checkEquityHadBuy(unlimitedChatEquity).not() && checkEnterpriseEquityNeverBuy(enterpriseEquity))
    }

    /**
     * 校验权益次数失效
     */
    private fun checkQuickCallEquityTimesInvalid(quickCall: EconomicalBean?): Boolean {
        // A null equity counts as not bought and is therefore invalid. A bought, unexpired equity
        // with 0 added and 0 today calls is also invalid because the sum 0 is at most 0.
        val enableExpire = quickCall?.expireTime ?: 0
        val haveBuy = quickCall?.haveBuy ?: false
        val currentTimes = (quickCall?.surplusCallTimesAdded ?: 0) + (quickCall?.surplusCallTimesToday ?: 0)
        return haveBuy.not() || enableExpire < System.currentTimeMillis() || currentTimes <= 0
    }

    /**
     * 校验权益过期
     */
    private fun checkEquityExpired(quickCall: EconomicalBean?): Boolean {
        val enableExpire = quickCall?.expireTime ?: 0
        val haveBuy = quickCall?.haveBuy ?: false
        // Unlike the times check, a never-bought or null equity counts as not expired.
        return haveBuy && enableExpire < System.currentTimeMillis()
    }

    private fun checkEquityHadBuy(quickCall: EconomicalBean?): Boolean {
        return quickCall?.haveBuy ?: false
    }

    
    private fun checkEnterpriseEquityExpired(enterpriseEquity: EnterpriseEquityBean?): Boolean {
        val enableExpire = enterpriseEquity?.vip_expire_at ?: 0
        return if (enableExpire != 0) {
            // vip_expire_at is multiplied by 1000 before comparison with currentTimeMillis; a
            // value of 0 or null counts as not expired here and as never bought below.
            enableExpire * 1000L < System.currentTimeMillis()
        } else false
    }

    private fun checkEnterpriseEquityNeverBuy(enterpriseEquity: EnterpriseEquityBean?): Boolean {
        return (enterpriseEquity?.vip_expire_at ?: 0) == 0
    }


    private fun putFatigueValue() {
        // The key and store name must match getFatigueValue's for the once-only dialog to work.
        DataStoreProxy.instance().putValue("contact_consume_quick_call_equity", true, "interceptor_fatigue_value")
    }

    private fun getFatigueValue(): Boolean {
        return DataStoreProxy.instance().getValue("contact_consume_quick_call_equity", false, "interceptor_fatigue_value")
    }

    private fun onConsumeQuickCallEquityDialogBtnClickMark(title: String, seat: Int) {
        // Seats 1, 2 and 3 are passed for the negative, positive and close buttons by the
        // consumption dialog's listeners.
        AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), title, seat, "main")
    }

}
