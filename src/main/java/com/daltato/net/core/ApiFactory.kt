/*
 * Builds and caches the single Retrofit ICall service used for network calls. The OkHttp client is
 * created lazily once and shared, while api() builds the service on first use with double-checked
 * locking, taking the base URL from NetConfig at that moment. setApiNull, called from
 * NetConfig.resetBaseUrl in debug, clears the cache so the next api() call rebuilds against the
 * new URL while reusing the same client.
 */
package com.daltato.net.core

import com.daltato.net.NetConfig
import com.daltato.net.core.interceptor.GlobalErrorCodeInterceptor
import com.daltato.net.core.interceptor.GlobalInterceptor
import com.daltato.net.core.interceptor.LoggerInterceptor
import com.daltato.net.core.interceptor.RequestEncryptInterceptor
import com.daltato.net.core.interceptor.ResponseDecryptInterceptor
import com.daltato.net.core.interceptor.SystemUpdateInterceptor
import com.daltato.net.core.scaffold.ICall
import com.daltato.net.utils.SSLSocketClient
import com.daltato.utils.system.AppRuntimeUtils
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ApiFactory private constructor() {

    /**
     * isTest 是否配置超时时间，方便测试
     */
    private var isTest = true

    /**
     * Interceptors run in the order added, so the error-code interceptor sees each request first
     * and its response last.
     */
    private val okHttpClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        val builder = OkHttpClient.Builder()
            .dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> {
                    return Dns.SYSTEM.lookup(hostname)
                }
            })
            .addInterceptor(GlobalErrorCodeInterceptor.instance)

            //全局通用拦截器
            .addInterceptor(GlobalInterceptor())
            //请求加密拦截器
            .addInterceptor(RequestEncryptInterceptor())
            //响应解密拦截器
            .addInterceptor(ResponseDecryptInterceptor())
            //日志拦截器
            .addInterceptor(LoggerInterceptor())
            //系统更新拦截器
            .addInterceptor(SystemUpdateInterceptor())

            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(if (AppRuntimeUtils.isDebug() && isTest) 120 else 20, TimeUnit.SECONDS)
        //处理https
        if (AppRuntimeUtils.isDebug()) {
            // In debug builds the client uses SSLSocketClient's socket factory and the first entry
            // of its trust managers.
            builder.sslSocketFactory(
                SSLSocketClient.getSSLSocketFactory(),
                SSLSocketClient.getTrustManager()[0]
            )
        }
        builder.build()
    }

    @Volatile
    private var mApi: ICall? = null

    fun api(): ICall {
        // Reads the volatile field once into a local so the fast path needs no lock.
        var api = mApi
        if (api == null) {
            synchronized(this) {
                api = mApi
                if (api == null) {
                    val builder = Retrofit.Builder().client(okHttpClient)
                    val baseUrl = NetConfig.getBaseUrl()
                    // If NetConfig.init was never called, no base URL is set and Retrofit's
                    // build() throws IllegalStateException.
                    if (baseUrl != null) builder.baseUrl(baseUrl)

                    val retrofit = builder.build()
                    api = retrofit.create(ICall::class.java)
                    mApi = api
                }
            }
        }
        return api!!
    }

    /**
     * 置空mApi，仅在debug下生效
     */
    fun setApiNull() {
        if (AppRuntimeUtils.isDebug()) {
            synchronized(this) {
                mApi = null
            }
        }
    }

    companion object {
        val instance: ApiFactory by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiFactory()
        }
    }
}
