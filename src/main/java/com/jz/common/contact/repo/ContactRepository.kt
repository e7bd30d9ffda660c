package com.jz.common.contact.repo

import com.jz.basic.network.ApiManager
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.contact.bean.ContactPreparationRespBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The contact calls: before a contact (what it costs, whether it may happen) and the contact
 * itself, each for one object (object_id) or a batch (object_ids).
 */
object ContactRepository {

    @JvmStatic
    fun contactPre(params: Map<String, Any?>): Observable<RespRoot<ContactPreparationRespBean>> =
        api().contactPre(params).subscribeOn(Schedulers.io())

    @JvmStatic
    fun contactPreBatch(params: Map<String, Any?>): Observable<RespRoot<ContactPreparationRespBean>> =
        api().contactPreBatch(params).subscribeOn(Schedulers.io())

    @JvmStatic
    fun contact(params: Map<String, Any?>): Observable<RespRoot<ContactRespBean>> =
        api().contact(params).subscribeOn(Schedulers.io())

    @JvmStatic
    fun contactBatch(params: Map<String, Any?>): Observable<RespRoot<ContactRespBean>> =
        api().contactBatch(params).subscribeOn(Schedulers.io())

    private fun api() = ApiManager.getAnnotationApiService(MApiOfContact::class.java)
}

@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
)
interface MApiOfContact {

    @POST("service/contact/pre")
    fun contactPre(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<ContactPreparationRespBean>>

    @POST("service/contact/pre-batch")
    fun contactPreBatch(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<ContactPreparationRespBean>>

    @POST("service/contact")
    fun contact(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<ContactRespBean>>

    @POST("service/contact/batch")
    fun contactBatch(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<ContactRespBean>>
}
