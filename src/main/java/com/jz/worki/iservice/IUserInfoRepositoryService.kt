package com.jz.worki.iservice

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

/**
 * The user module's data, as the work and message modules reach it through the service registry:
 * VIP and resume state, the message greeting settings, company guide and industry data.
 */
interface IUserInfoRepositoryService : IProvider {
    /** Whether the user is a VIP now (null: unknown), fetched afresh. */
    fun refreshVipStatus(): Observable<Boolean?>

    /** How complete the user's resume is, in percent (null: unknown), fetched afresh. */
    fun refreshResumePerfectness(): Observable<Int?>

    /** Whether the greeting sent on opening a chat is on (null: unknown). */
    fun getMessageGreetingSwitch(useCache: Boolean): Observable<Boolean?>

    fun updateMessageGreetingSwitch(isOpened: Boolean): Observable<Boolean>

    fun updateDefaultMessageGreeting(greetingId: Long, category: String): Observable<Boolean>

    fun openStickWorkerPage()

    fun getCategoryName(categoryId: Long?): Observable<String>

    fun getIndustryNames(industryIds: List<Long>): Observable<List<String>>

    fun putCompanyGuideMessageValue(date: String)

    fun readUserClassify(): String?

    fun getIndustryImages(): Observable<Boolean>
}
