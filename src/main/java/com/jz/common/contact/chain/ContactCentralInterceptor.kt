/*
 * Decides which interceptor id the contact flow should continue with once the chain reaches id 23.
 * It bases this on the preparation data and the savings-plan rights in the chain bean. A missing
 * contact right or an unaffordable bean cost redirects to id 25, or to 24 for the "b" test group
 * without a valid plan, while free or affordable contacts continue with id 0. Each decision goes
 * back through processInner, which writes the id into the shared bean before notifying the
 * listener. A one-time expired-plan dialog is gated by a persisted flag, and choosing cancel in
 * any dialog here ends the flow without calling the listener.
 */
package com.jz.common.contact.chain

import android.app.Activity
import android.view.View
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.bean.EconomicalBean
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.util.ContactPayTypeUtils
import com.jz.common.contact.util.ContactResultMarkEventUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog

/**
 * 沟通中心拦截器
 */
class ContactCentralInterceptor(private val activity: Activity) :
    AbstractContactInterceptorChain() {
    /**
     * Only a bean whose currentInterceptorId equals 23 is handled here; any other id goes to the
     * base class, and handled data returns true.
     */
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        if (data.currentInterceptorId == interceptorId()) {
            handleData(data)
            return true
        }
        return super.intercept(data)
    }

    private fun handleData(chainData: ContactInterceptorChainBean) {
        var contactPreparationRespBean = chainData.contactPreparationDataBean
        // Comparing with false means a null canContact is treated as allowed and falls through to
        // the pay checks.
        if (contactPreparationRespBean.canContact == false) {
            showBatchContactFailedDialog(chainData)
            return
        }
        val payType = contactPreparationRespBean.payType
        val payTypeKind = contactPreparationRespBean.payTypeKind
        if (ContactPayTypeUtils.checkFreeContact(payType, payTypeKind)) {
            // 免费沟通
            processInner(chainData, 0)
            return
        }
        // 2：省钱套餐
        val economicalBeans = chainData.userRightsInfoBean?.economical
        // payTypeKind 2 is the savings-plan case; any other non-free kind, including null,
        // continues with id 0 without a balance check.
        if (payTypeKind != null && payTypeKind == 2) {
            //权益额度
            if (checkEconomicalEquityExpired(economicalBeans)) {
                //省钱套餐过期
                if (!getEconomicalEquityFatigueValue()) {
                    // The flag is written before the dialog shows, so cancelling it still uses up
                    // the single showing and later expired contacts go straight to the balance
                    // check.
                    putEconomicalEquityFatigueValue()
                    showEconomicalEquityInvalidDialog(
                        chainData,
                        economicalBeans,
                        contactPreparationRespBean.currentExpendBeans,
                    )
                } else {
                    //弹框只弹一次
                    handleBeansData(chainData, economicalBeans)
                }
            } else {
                //判断开工豆余额
                handleBeansData(chainData, economicalBeans)
            }
        } else {
            //开工豆额度
            processInner(chainData, 0)
        }
    }

    /**
     * 校验省钱套餐已过期
     */
    private fun checkEconomicalEquityExpired(userRightsInfoBeans: EconomicalBean?): Boolean {
        // True only for a bought plan whose expireTime is past; a null bean or haveBuy false gives
        // false, so a never-bought plan does not count as expired here.
        return (userRightsInfoBeans?.haveBuy ?: false) &&
                (userRightsInfoBeans?.expireTime ?: 0L) < System.currentTimeMillis()
    }

    /**
     * 省钱套餐过期或者未购买
     * true - 过期或未购买
     */
    private fun checkEconomicalEquityInvalid(economicalBeans: EconomicalBean?): Boolean {
        // Unlike the expiry check, a null bean or haveBuy false gives true; the only false case is
        // haveBuy true with expireTime at or after now, and a null expireTime on a bought plan
        // counts as 0 and so as expired.
        return (economicalBeans?.haveBuy ?: false) &&
                (economicalBeans?.expireTime ?: 0L) < System.currentTimeMillis() ||
                !(economicalBeans?.haveBuy ?: false)
    }

    private fun handleBeansData(
        chainData: ContactInterceptorChainBean,
        economicalBeans: EconomicalBean?,
    ) {
        // 0 means the balance covers the cost; e.g. cost 5 with balance 3 picks 25, while cost 5
        // with balance 5 stays 0 because the comparison is strict, and null values count as 0.
        var currentId = 0

        //判断开工豆消耗额是否大于余额
        if ((chainData.contactPreparationDataBean?.currentExpendBeans ?: 0) >
            (chainData.contactPreparationDataBean?.userBeans ?: 0)
        ) {
            //开工豆消耗额大于余额
            ContactResultMarkEventUtil.contactResultMarkEvent(chainData, false)

            currentId = 25
            //abTest为b且省钱套餐过期或未购买
            if ("b".equals(economicalBeans?.abTest ?: "a", true) &&
                checkEconomicalEquityInvalid(economicalBeans)
            ) {
                currentId = 24
            }
        }

        processInner(chainData, currentId)
    }

    override fun interceptorId(): Int {
        return 23
    }

    /**
     * The chosen id is written into the shared chain bean so the listener sees it; with no
     * listener set the id is still written but nothing continues.
     */
    private fun processInner(contactInterceptorChainBean: ContactInterceptorChainBean, currentId: Int) {
        contactInterceptorChainBean.currentInterceptorId = currentId
        mIContactOperationListener?.processInner(contactInterceptorChainBean)
    }

    private fun putEconomicalEquityFatigueValue() {
        DataStoreProxy.instance().putValue(
            "save_money_expired",
            true,
            "interceptor_fatigue_value",
        )
    }

    /**
     * The cast relies on the store returning a Boolean for this key; until
     * putEconomicalEquityFatigueValue runs, the default false lets the expired dialog show.
     */
    private fun getEconomicalEquityFatigueValue(): Boolean {
        return DataStoreProxy.instance().getValue(
            "save_money_expired",
            false,
            "interceptor_fatigue_value",
        ) as Boolean
    }

    private fun showEconomicalEquityInvalidDialog(
        contactInterceptorChainBean: ContactInterceptorChainBean,
        economicalBeans: EconomicalBean?,
        currentExpendBeans: Int,
    ) {
        val msg = "您的省钱套餐已到期，您当前进行沟通将会消耗${currentExpendBeans}个开工豆哦~"
        SimpleActionDialog.Builder(activity).setContent(msg)
            .setNegativeButtonText("取消")
            .setPositiveButtonText("确定")
            .setOnNegativeClickListener { env: SimpleActionDialog, _: View -> env.dismiss() }
            .setOnPositiveClickListener { env: SimpleActionDialog, _: View ->
                //判断开工豆余额
                handleBeansData(contactInterceptorChainBean, economicalBeans)
                // Confirming reruns the balance check, so an expired plan can still end in 25 or
                // 24 when the beans do not cover the cost.
                env.dismiss()
            }.build().show()
    }

    private fun showBatchContactFailedDialog(
        contactInterceptorChainBean: ContactInterceptorChainBean,
    ) {
        val msg = "您的权益不足以一键沟通职位，请充值开工豆"
        SimpleActionDialog.Builder(activity).setContent(msg)
            .setNegativeButtonText("取消")
            .setPositiveButtonText("去看看")
            .setOnNegativeClickListener { env: SimpleActionDialog, _: View -> env.dismiss() }
            .setOnPositiveClickListener { env: SimpleActionDialog, _: View ->
                //充值开工豆
                processInner(
                    contactInterceptorChainBean,
                    25
                )
                env.dismiss()
            }.build().show()
    }
}
