package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.address.WorkExpectAddress
import com.torlanex.workimpl.bean.findworkcard.ProficiencyListResult
import com.torlanex.workimpl.bean.findworkcard.SalaryUnitResult
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The worker's own card (找活名片) and the user's equities (workrepo: written from its callers).
 * The card calls run on the io scheduler and answer on the main thread; null arguments are left out.
 */
class WorkRepository {

    private val api get() = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)

    private fun <T> Observable<T>.ioMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getProficiencyList(): Observable<RespRoot<ProficiencyListResult>> = api.getProficiencyList().ioMain()

    fun getSalaryUnits(): Observable<RespRoot<SalaryUnitResult>> = api.getSalaryUnits().ioMain()

    /**
     * Publishes or changes the card. Callers name the full-time work types workTypes (ids) or
     * works_type (codes), the part-time ones partTimeWorkTypes or part_time_job_works_type.
     */
    @Suppress("FunctionParameterNaming")
    fun updateWorkerInfo(
        workTypes: String? = null,
        cityCodes: String? = null,
        role: Int? = null,
        work_level: Int? = null,
        scale: Int? = null,
        commando_person: Int? = null,
        expect_salary_amount: Int? = null,
        expect_salary_unit_id: String? = null,
        userType: Int? = null,
        partTimeWorkTypes: String? = null,
        works_type: String? = null,
        part_time_job_works_type: String? = null,
        update_work_type: Int? = null,
    ): Observable<RespRoot<StatusBean>> = api.updateWorkerInfo(listOf(
        "work_types" to (workTypes ?: works_type), "expect_addr" to cityCodes, "role" to role,
        "work_level" to work_level, "scale" to scale, "commando_person" to commando_person,
        "expect_salary_amount" to expect_salary_amount, "expect_salary_unit_id" to expect_salary_unit_id,
        "user_type" to userType, "part_time_job_work_types" to (partTimeWorkTypes ?: part_time_job_works_type),
        "update_work_type" to update_work_type,
    ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()).ioMain()

    /** The card's self-introduction, as typed. */
    fun publishWorkCardIntroduce(introduce: String): Observable<RespRoot<Any?>> =
        api.publishWorkCardIntroduce(mapOf("introduce" to introduce)).ioMain()

    fun getWorkerExpectAddressList(): Observable<RespRoot<WorkExpectAddress.AddressResult>> =
        api.getWorkerExpectAddressList().subscribeOn(Schedulers.io())

    /** Keeps the expected addresses (none when [result] is null). */
    fun postWorkerExpectAddressList(result: WorkExpectAddress.AddressResult?): Observable<RespRoot<Any?>> =
        api.postWorkerExpectAddressList(result ?: WorkExpectAddress.AddressResult(mutableListOf())).subscribeOn(Schedulers.io())

    /** The enterprise equities of the user (the common layer's call). */
    fun getEnterpriseEquity(): Observable<RespRoot<EnterpriseEquityBean>> = CommonRepository.getEnterpriseEquity()

    /** Asks the backend to move the user to the VIP level the user's payments reached. */
    fun upgradeVip(): Observable<RespRoot<Any?>> = api.upgradeVip().subscribeOn(Schedulers.io())
}
