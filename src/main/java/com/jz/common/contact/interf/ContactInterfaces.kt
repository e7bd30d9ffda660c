package com.jz.common.contact.interf

import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.bean.SubmitEvaluationParamsBean

/**
 * What the contact chain may ask for while it runs: data from the backend, the contact itself, or
 * to go on from a given interceptor.
 */
interface IContactOperationListener {
    /** Goes on through the chain with [contactInterceptorChainBean] as it now stands. */
    fun processInner(contactInterceptorChainBean: ContactInterceptorChainBean?) {}
    fun getUserRightsInfo() {}
    fun getEnterpriseEquity() {}
    fun contactWorker(data: ContactInterceptorChainBean) {}
    fun contactBoss(data: ContactInterceptorChainBean) {}
    fun removeBlacklist(uid: Long) {}
    fun getEvaluationWords() {}
    fun submitContactedEvaluate(evaluationParamsBean: SubmitEvaluationParamsBean) {}
    /** The call was stopped before dialling [callerPhone]. */
    fun onInterruptDial(callerPhone: String) {}
    fun sendWorkDetailChatMsg(pid: Long, contacted: Boolean, paid: Boolean) {}
}

/** The outcome of a contact attempt. */
interface IContactResultListener {
    fun onContactResult(
        succeed: Boolean,
        contactCategory: ContactCategoryEnum,
        contactType: ContactTypeEnum,
        contactRespBean: ContactRespBean?,
    )

    /** The call was stopped before dialling [callerPhone]. */
    fun onInterruptDial(callerPhone: String) {}

    /** The after-contact evaluation was submitted. */
    fun onEvaluateSucceed() {}
}

/** Starts contacts from a page (see ContactHelper.with). */
interface IContactHelper {
    fun addContactResultListener(listener: IContactResultListener?): IContactHelper
    fun addEvaluationCardViewListener(listener: IEvaluationCardViewListener?): IContactHelper

    /** Sets what the next [process] contacts, and how. */
    fun contactParams(
        contactCategory: ContactCategoryEnum?,
        contactType: ContactTypeEnum?,
        contactConfigParamsBean: ContactConfigParamsBean?,
    ): IContactHelper

    /** Runs the contact set by [contactParams]. */
    fun process()
}
