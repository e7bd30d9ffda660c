package com.jz.common.contact.factory

import android.app.Activity
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.chain.AbstractContactInterceptorChain
import com.jz.common.contact.chain.interf.IContactInterceptorChainHandler
import com.jz.common.contact.interf.IContactOperationListener
import com.jz.basic.log.LogProxy
import com.jz.common.utils.CommonH5NavigationUtil

/**
 * Builds the interceptor chain of a contact attempt. Every chain starts with the links that
 * handle a business error of the backend (blacklist, warnings and blocks, real-name and company
 * certification, risk control; an error none of them takes ends the attempt), then the after-contact evaluation, then the links the chain is
 * resumed at by id after the backend's preparation data arrived (22 confirm, 23 the paying rules,
 * 24 the save-money offer, 25 recharge; 29–31 the resume cards), and ends with the link that makes
 * the contact: the dial prompt for calls, applying for a job, or the chat.
 *
 * The links are built by class name, by kind, so the list is kept in one place; a link whose
 * class is not in the program is left out, and a chain resumed at the id of a missing link stops
 * there (see [ChainHandler]) instead of making the contact.
 */
class ContactHandlerFactory(
    private val activity: Activity?,
    private val operationListener: IContactOperationListener,
) {

    fun createHandler(
        contactCategory: ContactCategoryEnum?,
        contactType: ContactTypeEnum?,
    ): IContactInterceptorChainHandler {
        val chain = buildList {
            val act = activity ?: return@buildList
            addAll(links(act, FRONT))
            if (contactCategory == ContactCategoryEnum.RESUME) {
                addAll(links(act, listOf(COMPANY_AUTH)))
            }
            add(UnhandledErrorInterceptor())
            addAll(links(act, listOf(EVALUATION, BEFORE_CENTRAL)))
            if (contactCategory == ContactCategoryEnum.RESUME) {
                addAll(links(act, RESUME_PAYING))
            } else {
                addAll(links(act, JOB_PAYING))
            }
            add(BeanRechargeInterceptor(contactCategory))
            when (contactType) {
                ContactTypeEnum.CALL -> addAll(links(act, CALL_END))
                ContactTypeEnum.APPLY -> addAll(links(act, APPLY_END))
                else -> addAll(links(act, CHAT_END))
            }
        }
        chain.forEach { it.setMIContactOperationListener(operationListener) }
        chain.zipWithNext { a, b -> a.setNext(b) }
        return ChainHandler(chain)
    }

    /**
     * Runs the chain. A chain resumed at an id none of its links has is stopped: that step is not
     * in this program, and falling through to the last link would make the contact without it.
     */
    private class ChainHandler(private val links: List<AbstractContactInterceptorChain>) :
        IContactInterceptorChainHandler {
        override fun process(data: ContactInterceptorChainBean): Boolean {
            val id = data.currentInterceptorId
            if (id != 0 && links.none { it.interceptorId() == id }) {
                LogProxy.instance().w("ContactHandlerFactory", "no step $id in this chain: contact stopped")
                return true
            }
            return links.firstOrNull()?.intercept(data) ?: false
        }
    }

    /**
     * A backend error of the contact that none of the error links took ends the attempt here (the
     * page heard of it already): the error's bean carries no contact to make.
     */
    internal class UnhandledErrorInterceptor : AbstractContactInterceptorChain() {
        override fun intercept(data: ContactInterceptorChainBean): Boolean =
            data.exceptionResp != null || super.intercept(data)
    }

    /**
     * Id 25: the beans do not cover the contact. The contact stops here and the recharge page
     * opens; the user contacts again after paying.
     */
    internal class BeanRechargeInterceptor(private val category: ContactCategoryEnum?) : AbstractContactInterceptorChain() {
        override fun interceptorId(): Int = 25

        override fun intercept(data: ContactInterceptorChainBean): Boolean {
            if (data.currentInterceptorId != interceptorId()) return super.intercept(data)
            val need = (data.contactPreparationDataBean?.currentExpendBeans ?: 0) -
                (data.contactPreparationDataBean?.userBeans ?: 0)
            CommonH5NavigationUtil.jumpToChargeBean(if (category == ContactCategoryEnum.RESUME) 14 else 13, need.takeIf { it > 0 })
            return true
        }
    }

    private fun links(activity: Activity, names: List<String>): List<AbstractContactInterceptorChain> =
        names.mapNotNull { name ->
            try {
                val cls = Class.forName(name)
                val ctor = cls.declaredConstructors.firstOrNull { c ->
                    c.parameterTypes.size == 1 && c.parameterTypes[0].isAssignableFrom(activity.javaClass)
                } ?: return@mapNotNull null
                ctor.isAccessible = true
                ctor.newInstance(activity) as? AbstractContactInterceptorChain
            } catch (e: ClassNotFoundException) {
                null
            }
        }

    companion object {
        private const val P = "com.jz.common.contact.chain."
        private const val R = "com.jz.common.contact.chain.resume."

        private val FRONT = listOf(
            P + "BlacklistInterceptor",
            P + "WarningDialogInterceptor",
            P + "RealNameAuthInterceptor",
            P + "RiskControlInterceptor",
        )
        private const val COMPANY_AUTH = R + "CompanyAuthInterceptor"
        private const val EVALUATION = P + "ContactedEvaluationInterceptor"
        private const val BEFORE_CENTRAL = P + "BeforeContactCentralInterceptor"
        private val JOB_PAYING = listOf(P + "ContactCentralInterceptor", P + "BuySaveMoneyInterceptor")
        private val RESUME_PAYING = listOf(
            R + "ResumeContactCentralInterceptor",
            R + "ResumeQuickCardInterceptor",
            R + "ResumeUnlimitedCardInterceptor",
            R + "ResumeRechargeBeanInterceptor",
        )
        private val CALL_END = listOf(P + "CallWarmReminderInterceptor", P + "DialPromptInterceptor")
        private val APPLY_END = listOf(P + "ApplyJobInterceptor")
        private val CHAT_END = listOf(P + "SVipContactConsumeBeansInterceptor", P + "ContactConsumeBeansInterceptor")
    }
}
