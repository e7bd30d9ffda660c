package com.library.signinretrosign.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.library.signinretrosign.bean.SignInGroupDetailBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The sign-in library's calls on the app's older API. */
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
}
