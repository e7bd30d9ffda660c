package com.torlanex.jlongg.new_base_ui.model

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.ReqEncryptInterceptor
import com.jz.common.net.interceptor.RespDecryptInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordMoreJobBean
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The contact records' calls, encrypted like the shell's other encrypted service (UserSettingApiEncrypt). */
@BaseUrlDec("https://mapi.app.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class,
    RespDecryptInterceptor::class
)
interface MApiOfContactEncrypt {

    /** One page (20) of the recruitments another user ([uid]) publishes, with the user's name; a null uid is not sent. */
    @GET("service/contact/more-job")
    fun getMoreJob(@Query("page") page: Int, @Query("uid") uid: Long?): Observable<RespRoot<ContactRecordMoreJobBean>>

    /** One page of the user's contact records within 30 days: [type] 1 who contacted me, 2 whom I contacted; [from] 1 when opened from a notice; [contactType] 1 only by phone (null: all). */
    @GET("service/contact/record-list")
    fun getContactRecord(
        @Query("page") page: Int, @Query("type") type: Int, @Query("from") from: Int,
        @Query("pagesize") pageSize: Int, @Query("contact_type") contactType: Int?
    ): Observable<RespRoot<ContactRecordBean>>

    /** One page of the job seekers who contacted about the user's recruitment [pid]. */
    @GET("service/contact/job-record-list")
    fun getCallMeRecord(
        @Query("page") page: Int, @Query("pagesize") pageSize: Int, @Query("type") type: Int, @Query("pid") pid: Int
    ): Observable<RespRoot<ContactRecordBean>>
}
