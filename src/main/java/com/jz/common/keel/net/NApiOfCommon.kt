package com.jz.common.keel.net

import com.google.gson.JsonElement
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The common layer's calls on the app's older API (paths without the service/ prefix).
 */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
)
interface NApiOfCommon {

    /** 获取招聘者信息 */
    @GET(PathOfCommon.GET_WORKER_INFO)
    fun getWorkerInfo(): Observable<RespRoot<JsonElement>>

    /** 上传图片: the pictures' addresses on the server, in the order sent. */
    @Multipart
    @POST(PathOfCommon.UPLOAD_PICTURE)
    fun uploadImages(@Part files: List<MultipartBody.Part>): Observable<RespRoot<List<String>>>
}
