/*
 * Handles contact interceptor 31 for the resume flow by showing a dialog that offers to recharge
 * work beans or to upgrade to VIP. intercept compares its own id with the bean's
 * currentInterceptorId and hands every other id to the base chain. The recharge button builds
 * BuyWorkBeanManager parameters from the same chain bean and opens BuyWorkBeanDialog. Each button
 * click and the dialog display are reported through MeerkatElder.
 */
package com.jz.common.contact.chain.resume

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.IconableActionDialog

/**
 * 简历类型充值开工豆拦截器
 */
class ResumeRechargeBeanInterceptor(private val context: Context) : AbstractContactInterceptorChain() {
    override fun interceptorId() = 31

    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // The dialog is shown only when the chain currently points at id 31, and the method then
        // returns true; any other id goes to the base implementation.
        return if (interceptorId() == data.currentInterceptorId) {
            showDialog(data)
            true
        } else {
            super.intercept(data)
        }
    }

    private fun showDialog(data: ContactInterceptorChainBean) {
        val atx = context
        // Without a FragmentActivity no dialog is shown at all. This check is also what lets the
        // later cast of context to Activity hold.
        if (atx !is FragmentActivity) return
        val contactPreparationData = data.contactPreparationDataBean
        val currentExpendBeans = contactPreparationData.currentExpendBeans
        // A positive cost is put into the title: a cost of 3 gives "本次沟通需消耗3个开工豆", while zero or a
        // negative count gives the title without a number. The same text is reused as the content
        // of the purchase dialog.
        val resultStr = currentExpendBeans.takeIf { it > 0 }?.let { "本次沟通需消耗${it}个开工豆" } ?: "本次沟通需消耗开工豆"
        val mDialog = IconableActionDialog.Builder(context)
            .setTitle(resultStr)
            .setContent("推荐开通VIP会员，可享6大特权，包含超值畅聊权益")
            .setNegativeButtonText("去充开工豆")
            .setOnNegativeClickListener { _, _ ->
                reportClick("充值开工豆", 1)
                val markParams = data.contactConfigParamsBean?.markParams
                // The page from the config's markParams is used first; if the config, its
                // markParams or its page is null, the current tracking page is used.
                val markKatPage = markParams?.page ?: MarkCompatUtil.getMarKatPage()
                val money = contactPreparationData.userBeans
                val contactCategory = data.contactCategory
                // 非简历类型且明确不可沟通时使用子类型 1
                val value = when (contactCategory) {
                    ContactCategoryEnum.RESUME -> 0
                    else -> {
                        val bean = data.contactPreparationDataBean
                        // Sub-type 1 is chosen only when the category is not RESUME and canContact
                        // is exactly false. A null bean, or a canContact that is null or true,
                        // gives 0.
                        if (bean == null || bean.canContact != false) 0 else 1
                    }
                }

                // Type 15 and the chosen sub-type are passed to the purchase dialog, together with
                // the beans this contact costs and the beans the user holds (userBeans).
                val buildParams =
                    BuyWorkBeanManager.Builder().setType(15)
                        .setSubType(value).setConsumeNum(currentExpendBeans)
                        .setHaveNum(money).setContentText(resultStr)
                        .setPage(markKatPage).build()
                BuyWorkBeanDialog(context as Activity).show(buildParams)
            }.setPositiveButtonText("升级为VIP")
            .setOnPositiveClickListener { dialog, _ ->
                reportClick("升级为vip", 2)
                CommonH5NavigationUtil.jumpToBusinessBuyVipPage()
                dialog.dismiss()
            }
            .setOnCloseClickListener { dialog, view ->
                reportClick("关闭", 3)
                dialog.dismiss()
            }
            .build()
        mDialog.show()
        MeerkatElder.onEvent("show_modal") {
            put("page", MarkCompatUtil.getMarKatPage())
        }
    }

    /**
     * The seat identifies the button: 1 is recharge, 2 is VIP and 3 is close.
     */
    private fun reportClick(title: String, seat: Int) {
        MeerkatElder.onEvent("click_button") {
            put("title", title)
            put("seat", seat)
        }
    }


}
