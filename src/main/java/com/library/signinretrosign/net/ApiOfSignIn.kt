package com.library.signinretrosign.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.library.signinretrosign.bean.SignInGroupDetailBean
import com.torlanex.library.base.SignProListBean
import com.torlanex.library.base.bean.SignBaseBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The sign-in libraries' calls on the app's older API. */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec(SystemParamsFillToHeaderInterceptor::class, RespSystemErrorInterceptor::class)
interface ApiOfSignIn {
    /** An attendance group's rules. */
    @GET("signin/attendance-group/detail")
    fun getAttendanceGroupDetail(
        @Query("class_type") classType: String?,
        @Query("group_id") groupId: String?,
        @Query("attendance_group_id") attendanceGroupId: String?,
    ): Observable<RespRoot<SignInGroupDetailBean>>

    /** The labour groups of a project. */
    @GET("signin/labor-group/list")
    fun getLaborGroupList(@Query("pro_id") proId: String?): Observable<RespRoot<List<SignBaseBean>>>

    /** A page of a group's members with their sign-ins on a day (yyyy-MM-dd), and the day's counts. */
    @GET("signin/group/sign-list")
    fun getSignListByGroup(
        @Query("group_id") groupId: String?,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: Int,
        @Query("date") date: String,
    ): Observable<RespRoot<SignProListBean>>
}
