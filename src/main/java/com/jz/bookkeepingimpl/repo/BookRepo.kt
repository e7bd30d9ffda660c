package com.jz.bookkeepingimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.bookkeepingimpl.bean.MainRecordBean
import com.jz.bookkeepingimpl.bean.ProjectGroupBean
import com.jz.bookkeepingimpl.bean.RoleInfoBean
import com.jz.bookkeepingimpl.net.ApiOfBook
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The record-work backend's calls, on the io scheduler. */
class BookRepo {
    private val api get() = ApiManager.getAnnotationApiService(ApiOfBook::class.java)

    fun getLastBillRecord(role: Int?, date: String?, pid: Int?): Observable<RespRoot<RoleInfoBean>> =
        api.getLastBillRecord(role, date, pid).subscribeOn(Schedulers.io())

    /** The month [date] (yyyy-MM) of [role]'s records, of project [pid] or all when null. */
    fun getMainRecordList(role: Int, date: String?, pid: Int?): Observable<RespRoot<MainRecordBean>> =
        api.getMainRecordList(role, date, pid).subscribeOn(Schedulers.io())

    fun createGroupProject(map: Map<*, *>): Observable<RespRoot<ProjectGroupBean>> =
        api.createGroupProject(map.entries.associate { it.key.toString() to it.value }).subscribeOn(Schedulers.io())
}
