/*
 * Declares the Retrofit calls of the record-work backend. Each returns an RxJava Observable of a
 * RespRoot that wraps a bean or raw JSON. The class annotations give the host and the interceptors
 * for these calls. BookRepo obtains this interface through ApiManager and moves every call onto
 * the io scheduler.
 */
package com.jz.bookkeepingimpl.net

import com.google.gson.JsonElement
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.bookkeepingimpl.bean.CommonMemberBean
import com.jz.bookkeepingimpl.bean.InviteQrcodeBean
import com.jz.bookkeepingimpl.bean.MainRecordBean
import com.jz.bookkeepingimpl.bean.ProjectGroupBean
import com.jz.bookkeepingimpl.bean.RoleInfoBean
import com.jz.bookkeepingimpl.bean.UserTplIdBean
import com.torlanex.jlongg.db.datacenter.entity.JgjAddrList
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The record-work (tally) calls. */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(SystemParamsFillToFormInterceptor::class, SystemParamsFillToHeaderInterceptor::class, RespSystemErrorInterceptor::class)
interface ApiOfBook {
    @GET("service/tally/last-bill-record")
    fun getLastBillRecord(@Query("role") role: Int?, @Query("date") date: String?, @Query("pid") pid: Int?): Observable<RespRoot<RoleInfoBean>>

    /**
     * The role is non-null and always sent. The date and pid are dropped when null.
     */
    @GET("service/tally/main-list")
    fun getMainRecordList(@Query("role") role: Int, @Query("date") date: String?, @Query("pid") pid: Int?): Observable<RespRoot<MainRecordBean>>

    @POST("service/tally/project/create-group")
    fun createGroupProject(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<ProjectGroupBean>>

    /** 记工提醒: the user's daily record-work reminder (its settings, as SwitchInfoBean reads them). */
    @GET("service/tally/remind")
    fun getRemindSwitch(): Observable<RespRoot<JsonElement>>

    /** A GET without parameters on [path] (relative to the host). */
    @GET
    fun getEmptyParameter(@Url path: String): Observable<RespRoot<JsonElement>>

    @POST("service/tally/wage-template/set")
    fun setWageTemplate(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<UserTplIdBean>>

    /**
     * The role is always sent as a query parameter.
     */
    @GET("service/tally/common-member/list")
    fun getCommonMembers(@Query("role") role: Int): Observable<RespRoot<CommonMemberBean>>

    /**
     * A map body with the same wildcard rule. BookRepo turns any JSONArray values into Gson
     * elements before the call.
     */
    @POST("service/tally/common-member/add")
    fun addCommonMember(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<CommonMemberBean>>

    /**
     * A map body whose answer is read as a JgjAddrList.
     */
    @POST("service/tally/group/member/add")
    fun addGroupMembers(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<JgjAddrList>>

    /**
     * A null proId leaves pro_id out of the query. The role is always sent.
     */
    @GET("service/tally/group/invite-qrcode")
    fun getInviteQrcode(@Query("pro_id") proId: String?, @Query("role") role: Int): Observable<RespRoot<InviteQrcodeBean>>

    @GET("service/util/share-info")
    fun getShareInfo(@Query("scene") scene: String, @QueryMap params: Map<String, String>): Observable<RespRoot<JsonElement>>
}
