/*
 * Wraps ApiOfBook for the record-work screens. Each method reshapes its arguments into what the
 * interface takes and returns the Observable with subscribeOn(Schedulers.io()), so the request
 * runs off the caller's thread. The caller chooses the thread it observes on. Nothing is cached or
 * kept between calls, and each Observable sends its request only when subscribed.
 */
package com.jz.bookkeepingimpl.repo

import com.jz.basic.network.ApiManager
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jz.bookkeepingimpl.bean.CommonMemberBean
import com.jz.bookkeepingimpl.bean.InviteQrcodeBean
import com.jz.bookkeepingimpl.bean.MainRecordBean
import com.jz.bookkeepingimpl.bean.UserTplIdBean
import com.torlanex.jlongg.db.datacenter.entity.JgjAddrList
import org.json.JSONArray
import com.jz.bookkeepingimpl.bean.ProjectGroupBean
import com.jz.bookkeepingimpl.bean.RoleInfoBean
import com.jz.bookkeepingimpl.net.ApiOfBook
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The record-work backend's calls, on the io scheduler. */
class BookRepo {
    /**
     * A getter, so the service is fetched from ApiManager on every access rather than stored in
     * this class.
     */
    private val api get() = ApiManager.getAnnotationApiService(ApiOfBook::class.java)

    /**
     * Null arguments pass straight through, and Retrofit drops those queries.
     */
    fun getLastBillRecord(role: Int?, date: String?, pid: Int?): Observable<RespRoot<RoleInfoBean>> =
        api.getLastBillRecord(role, date, pid).subscribeOn(Schedulers.io())

    /** The month [date] (yyyy-MM) of [role]'s records, of project [pid] or all when null. */
    fun getMainRecordList(role: Int, date: String?, pid: Int?): Observable<RespRoot<MainRecordBean>> =
        api.getMainRecordList(role, date, pid).subscribeOn(Schedulers.io())

    /**
     * Keys are converted with toString, so a null key becomes "null". associate keeps the last
     * value for equal keys, so keys 1 and "1" both end up as "1" and only the later one's value is
     * sent.
     */
    fun createGroupProject(map: Map<*, *>): Observable<RespRoot<ProjectGroupBean>> =
        api.createGroupProject(map.entries.associate { it.key.toString() to it.value }).subscribeOn(Schedulers.io())

    /** Sets the wage standard of [uids] in project [proId] for account type [accountType] (1 点工, 2 包工). */
    fun setWageTemplate(role: Int, accountType: Int, proId: Int, uids: List<Int>?, workMoney: String, workHours: String,
                        overtimeType: Int, overtimeHourMoney: String, overtimeHoursToWorkday: String): Observable<RespRoot<UserTplIdBean>> =
        api.setWageTemplate(mapOf("role" to role, "accounts_type" to accountType, "pro_id" to proId, "uids" to uids.orEmpty(),
            "work_money_to_workday" to workMoney, "work_hours_to_workday" to workHours, "overtime_type" to overtimeType,
            "overtime_hour_money" to overtimeHourMoney, "overtime_hours_to_workday" to overtimeHoursToWorkday)).subscribeOn(Schedulers.io())

    /**
     * Sends the role as given and returns the backend's list unchanged.
     */
    fun getCommonMembers(role: Int): Observable<RespRoot<CommonMemberBean>> = api.getCommonMembers(role).subscribeOn(Schedulers.io())

    /** Adds people (`user_infos`: name and phone) to the user's common workmates of `role`. */
    fun addCommonMember(params: Map<String, Any>): Observable<RespRoot<CommonMemberBean>> =
        api.addCommonMember(params.mapValues { (_, v) -> if (v is JSONArray) JsonParser.parseString(v.toString()) else v }).subscribeOn(Schedulers.io())

    /**
     * The params map is passed on as is, with no conversion of its values.
     */
    fun addGroupMembers(params: Map<String, Any?>): Observable<RespRoot<JgjAddrList>> = api.addGroupMembers(params).subscribeOn(Schedulers.io())

    /**
     * A null proId omits pro_id from the request.
     */
    fun getInviteQrcode(proId: String?, role: Int): Observable<RespRoot<InviteQrcodeBean>> = api.getInviteQrcode(proId, role).subscribeOn(Schedulers.io())

    /**
     * The JsonElement answer is left unparsed for the caller.
     */
    fun getShareInfo(scene: String, params: Map<String, String>): Observable<RespRoot<JsonElement>> = api.getShareInfo(scene, params).subscribeOn(Schedulers.io())
}
