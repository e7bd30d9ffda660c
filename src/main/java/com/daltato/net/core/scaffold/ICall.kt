package com.daltato.net.core.scaffold

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The one Retrofit service of the core layer: every call takes its full address (absolute, or
 * relative to NetConfig's base URL), its headers and query parameters, and answers the raw body.
 */
interface ICall {
    @GET
    fun get(@HeaderMap headers: Map<String, String>, @Url url: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @DELETE
    fun delete(@HeaderMap headers: Map<String, String>, @Url url: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @POST
    fun post(@HeaderMap headers: Map<String, String>, @Url url: String, @QueryMap params: Map<String, String>, @Body body: RequestBody): Call<ResponseBody>

    @POST
    fun postFile(@HeaderMap headers: Map<String, String>, @Url url: String, @QueryMap params: Map<String, String>, @Body body: MultipartBody): Call<ResponseBody>

    @PUT
    fun put(@HeaderMap headers: Map<String, String>, @Url url: String, @QueryMap params: Map<String, String>, @Body body: RequestBody): Call<ResponseBody>

    @Streaming
    @GET
    fun downLoad(@Url url: String, @HeaderMap headers: Map<String, String>, @QueryMap params: Map<String, String>): Call<ResponseBody>
}
