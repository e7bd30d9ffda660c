package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.BaseUrlDec
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** WeChat's mini program API (workrepo: written from WXAQrcodeRepository, its only caller): the program's QR code for a page and scene. */
@BaseUrlDec("https://api.weixin.qq.com/")
interface WXApiOfWork {

    @POST("wxa/getwxacodeunlimit")
    fun getWXAQrcode(@Query("access_token") accessToken: String, @Body params: Map<String, @JvmSuppressWildcards String>): Observable<ResponseBody>
}
