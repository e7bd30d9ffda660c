package com.torlanex.workimpl.ui.sticky

import com.jz.basic.network.ApiManager
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.sticky.StickyResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The sticky service's call (the work module's plain host). */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(SystemParamsFillToHeaderInterceptor::class, SystemParamsFillToFormInterceptor::class, RespSystemErrorInterceptor::class)
interface StickyApi {
    /** 置顶/取消: {pid, action}; answers what to share after sticking. */
    @POST("service/jobs/sticky")
    fun setStickyStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<StickyResult?>>
}

/**
 * Sticks recruitment [pid] or changes its sticking: [action] as the pages name it ("offline" takes
 * it down, "resume" goes on). A paid service: the backend refuses it unless the user bought it.
 */
fun setStickyStatus(pid: Long, action: String): Observable<RespRoot<StickyResult?>> =
    ApiManager.getAnnotationApiService(StickyApi::class.java).setStickyStatus(mapOf("pid" to pid, "action" to action))
