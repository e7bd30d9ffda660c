package com.daltato.net.media

import com.daltato.net.NetConfig
import com.daltato.net.core.interceptor.GlobalErrorCodeInterceptor
import com.daltato.net.core.interceptor.GlobalInterceptor
import com.daltato.net.core.interceptor.LoggerInterceptor
import com.daltato.net.core.interceptor.RequestEncryptInterceptor
import com.daltato.net.core.interceptor.ResponseDecryptInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Typed Retrofit services (answers read with Gson) on NetConfig's base URL, through the same
 * interceptors as the core layer. NetConfig.init must have run before the first service is made.
 */
object BusinessClient {

    private val retrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val client = OkHttpClient.Builder()
            .addInterceptor(GlobalErrorCodeInterceptor.instance)
            .addInterceptor(GlobalInterceptor())
            .addInterceptor(RequestEncryptInterceptor())
            .addInterceptor(ResponseDecryptInterceptor())
            .addInterceptor(LoggerInterceptor())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(NetConfig.getBaseUrl() ?: throw IllegalStateException("NetConfig.init has not run"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createApiService(service: Class<T>): T = retrofit.create(service)
}
