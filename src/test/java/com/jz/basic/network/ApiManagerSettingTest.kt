package com.jz.basic.network

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET
import retrofit2.http.Query
import server.StandInServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/** An API call made before the stand-in backend is up does not keep later calls from reaching it. */
@RunWith(RobolectricTestRunner::class)
class ApiManagerSettingTest {

    @BaseUrlDec("https://mapi.service.example/")
    interface SmsApi {
        @GET("standin/sms")
        fun sms(@Query("phone") phone: String): Observable<RespRoot<Any>>
    }

    @Test
    fun callBeforeTheStandInStartsThenOneAfterReachesIt() {
        val machine = ProxySelector.getDefault()
        // clearProperty returns the previous value, which is kept so the finally block can put it
        // back.
        val setting = System.clearProperty(ApiManager.BASE_URL_PROPERTY)
        // Before the stand-in: no setting, and the machine's proxy (a closed port) answers nothing.
        ProxySelector.setDefault(object : ProxySelector() {
            // Port 1 on the loopback address has no server, so every connection through this proxy
            // fails.
            override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        try {
            ApiManager.setBaseUrlMapper(null)
            val early = runCatching { ApiManager.getAnnotationApiService(SmsApi::class.java).sms("1").blockingFirst() }
            assertTrue(early.isFailure)
        } finally {
            ProxySelector.setDefault(machine)
            setting?.let { System.setProperty(ApiManager.BASE_URL_PROPERTY, it) }
        }

        val server = StandInServer.startForApp()
        val page = ApiManager.getAnnotationApiService(SmsApi::class.java).sms("13800000000").blockingFirst()
        assertTrue(page.success())
        assertTrue(server.exchanges().last().url.startsWith("http://mapi.${StandInServer.HOST}/standin/sms"))
    }
}
