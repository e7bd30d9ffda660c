/*
 * Robolectric tests run the app's network layer against StandInServer, which is started once for
 * the whole class. Requests go through RequestUtils, NetworkResource flows, CoreRequestBuilder,
 * BusinessClient and ApiManager services. What reached the server is read back from
 * server.exchanges(): the url, the encrypted body, the answer and the headers. Other tests cover
 * the global error-code and system-update interceptors, the NetRequest log, EncryptUtil with a
 * wrong key, and how global headers are filtered. Several tests change shared static state, such
 * as API_AES_KEY, LogUtil.openLog, NetConfig's header list and SystemUpdateInterceptor.count, and
 * put it back in a finally block or at the end, because these singletons and the server outlive
 * each test.
 */
package com.daltato.net

import com.daltato.data.net.daltato.JavaNetEntity
import com.daltato.data.net.daltato.NetRequestInfo
import com.daltato.data.protocol.Resource
import com.daltato.net.core.CoreRequestBuilder
import com.daltato.net.core.interceptor.GlobalErrorCodeInterceptor
import com.daltato.net.core.interceptor.InfNetCode
import com.daltato.net.core.interceptor.SystemUpdateInterceptor
import com.daltato.net.encrypt.API_AES_KEY
import com.daltato.net.encrypt.EncryptUtil
import com.daltato.net.exception.NetException
import com.daltato.net.media.BusinessClient
import com.daltato.net.utils.NetworkResource
import com.daltato.net.utils.RequestUtils
import com.daltato.utils.log.LogUtil
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.jz.basic.network.ApiManager
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import server.AuthEndpoints
import server.GlobalCodes
import server.StandInServer

/**
 * The network layer as the program starts it (UclientApplication sets NetConfig from the setting
 * that points at the stand-in backend), against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NetLayerTest {

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // @BeforeClass with @JvmStatic runs once before any test, so every test shares this
            // server and the records it keeps.
            server = StandInServer.startForApp()
        }
    }

    /**
     * Gson fills these holders from the answer's data; every parameter has a default, so Kotlin
     * also generates a no-argument constructor, and the property names such as expire_seconds
     * match the JSON keys.
     */
    class SentCode(val phone: String? = null, val expire_seconds: Int = 0)
    class Login(val phone: String? = null, val token: String? = null)
    class SmsPage(val total: Int = 0, val list: List<Sms> = emptyList())
    class Sms(val phone: String? = null, val code: String? = null)

    /**
     * Runs doPostJson to completion on the calling thread. The type token is always
     * NetRequestInfo<Any>, whatever T is, so callers use post<Any> and read only the envelope
     * fields such as code.
     */
    private fun <T> post(path: String, json: String, headers: Map<String, String> = emptyMap()): NetRequestInfo<T>? =
        runBlocking {
            RequestUtils.doPostJson<NetRequestInfo<T>>(path, headers, json, object : TypeToken<NetRequestInfo<Any>>() {}.type)
        }

    /**
     * Returns "138" plus eight digits between 10_000_000 and 99_999_998, since Math.random() is
     * below 1, so the result is always 11 digits. A fresh number per test keeps the server's
     * per-phone SMS records apart, which is what lets the page check below expect exactly one
     * code.
     */
    private fun phone() = "138" + (10_000_000 + (Math.random() * 89_999_999).toInt())

    @Test
    fun encryptedRoundTripThroughTheCoreLayer() = runBlocking {
        val phone = phone()
        val type = object : TypeToken<NetRequestInfo<SentCode>>() {}.type
        // getByFlow emits Loading first and then the outcome of the block; toList gathers both.
        val states = NetworkResource.getByFlow {
            RequestUtils.doPostJson<NetRequestInfo<SentCode>>("service/auth/vcode", data = """{"phone":"$phone"}""", objType = type)!!
        }.toList()
        assertEquals(Resource.Loading, states[0])
        // The cast fails the test unless the second state is a Success carrying the decrypted
        // data.
        val sent = (states[1] as Resource.Success<SentCode>).data
        assertEquals(phone, sent.phone)
        assertEquals(300, sent.expire_seconds)

        // On the wire: the body is AES text, the answer's data a string the server sealed.
        val wire = server.exchanges().last { it.url.endsWith("service/auth/vcode") }
        // The relative path was resolved against the configured host, so the recorded url starts
        // with that host.
        assertTrue(wire.url.startsWith("http://wmc."))
        // Decrypting the recorded body gives back exactly the JSON that was passed in, so the
        // whole body was encrypted with no wrapper around it.
        assertEquals("""{"phone":"$phone"}""", server.crypto.decrypt(wire.body))
        // The answer's data is a sealed string on the wire, yet the client handed back a parsed
        // SentCode, so the client decrypts data before parsing it.
        assertTrue(JSONObject(wire.answer).get("data") is String)

        // The code the phone got, read back through a GET, then verified into a session.
        val page = RequestUtils.doGet<NetRequestInfo<SmsPage>>("standin/sms", mapOf("phone" to phone),
            objType = object : TypeToken<NetRequestInfo<SmsPage>>() {}.type)!!
        // The phone number is fresh, so exactly one code was sent to it.
        assertEquals(1, page.data.total)
        val login = RequestUtils.doPostJson<NetRequestInfo<Login>>("service/auth/vcode/verify",
            data = """{"phone":"$phone","code":"${page.data.list[0].code}"}""",
            objType = object : TypeToken<NetRequestInfo<Login>>() {}.type)!!
        assertTrue(login.isOK())
        assertEquals(32, login.data.token!!.length)
    }

    /**
     * A Retrofit interface with a suspend method; BusinessClient builds the implementation, and
     * the call returns the parsed JavaNetEntity directly.
     */
    interface EventReport {
        @retrofit2.http.POST("/eventreport/v1/event/getSdkSts")
        suspend fun getSdkSts(): JavaNetEntity<Map<String, String>>
    }

    @Test
    fun typedServiceThroughBusinessClient() = runBlocking {
        val sts = BusinessClient.createApiService(EventReport::class.java).getSdkSts()
        assertTrue(sts.isOK())
        assertEquals("success", sts.msg)
        assertTrue(sts.data["accessKeyId"]!!.startsWith("STS."))
    }

    /**
     * The declared host is not the server's; the request still arrives there only because the
     * app's setting rewrites it.
     */
    @BaseUrlDec("https://mapi.service.example/")
    interface SmsApi {
        @retrofit2.http.GET("standin/sms")
        fun sms(@retrofit2.http.Query("phone") phone: String): io.reactivex.Observable<NetRequestInfo<SmsPage>>
    }

    @Test
    fun annotationServicesReachTheStandInThroughTheSetting() {
        // No mapper: the start's setting alone moves the declared host under the stand-in's domain.
        ApiManager.setBaseUrlMapper(null)
        val phone = phone()
        // A code is sent first so the SMS page queried next holds this phone.
        post<Any>("service/auth/vcode", """{"phone":"$phone"}""")
        // blockingFirst blocks on the RxJava Observable until the first answer arrives.
        val page = ApiManager.getAnnotationApiService(SmsApi::class.java).sms(phone).blockingFirst()
        assertTrue(page.isOK())
        assertEquals(listOf(phone), page.data.list.map { it.phone })
        // The host mapi.service.example became mapi.standin.test over http, and the path and query
        // were kept as declared.
        assertEquals("http://mapi.standin.test/standin/sms?phone=$phone", server.exchanges().last().url)
    }

    @Test
    fun formPostGoesEncryptedAndUnknownShapesFail() = runBlocking {
        val phone = phone()
        // request() hands back the raw response, so the body is read and parsed here by hand.
        val answer = CoreRequestBuilder.create().url("service/auth/vcode").method("POST")
            .addFormParam("phone", phone).addFormParam("note", "a b&c").request()
        val body = JSONObject(answer.body()!!.string())
        assertEquals(phone, body.getJSONObject("data").getString("phone"))
        // The client URL-decodes the form before sealing it, so the server reads it decoded.
        assertEquals("phone=$phone&note=a b&c", server.crypto.decrypt(server.exchanges().last().body))

        val failures = listOf(
            CoreRequestBuilder.create().method("PATCH"),
            CoreRequestBuilder.create().method("POST").contentType("text/plain"),
            CoreRequestBuilder.create().method("POST").contentType("multipart/form-data;charset=utf-8")
        ).map { builder -> runCatching { builder.request() }.exceptionOrNull() as NetException }
        // The three codes match the three builders in order: unsupported method, text/plain body,
        // multipart body.
        assertEquals(listOf(-1, -2, -3), failures.map { it.code })
    }

    @Test
    fun endpointErrorBecomesResourceError() = runBlocking {
        val states = NetworkResource.getByFlow {
            RequestUtils.doPostJson<NetRequestInfo<SentCode>>("service/auth/vcode", data = """{"phone":"12"}""",
                objType = object : TypeToken<NetRequestInfo<SentCode>>() {}.type)!!
        }.toList()
        // The endpoint rejects the two-digit phone, and the flow turns that into an Error whose
        // errorCode is the endpoint's code as a string.
        val error = states[1] as Resource.Error
        assertEquals(AuthEndpoints.CODE_BAD_PHONE.toString(), error.errorCode)
    }

    @Test
    fun globalErrorCodeReachesItsHandler() {
        val seen = mutableListOf<Int>()
        // Registered on the shared singleton, and nothing here unregisters it. It returns false
        // for every code except TOKEN_INVALID and records that code when it sees it.
        GlobalErrorCodeInterceptor.instance.registerErrorCodeInterceptor(object : InfNetCode {
            override fun intercept(request: Request, response: JSONObject): Boolean {
                if (response.optInt("code") != GlobalCodes.TOKEN_INVALID) return false
                seen.add(response.optInt("code"))
                return true
            }
        })
        val answer = post<Any>("service/auth/logout", "{}")!!
        // The caller still receives the TOKEN_INVALID answer, as a string code, after the handler
        // has seen it.
        assertEquals(GlobalCodes.TOKEN_INVALID.toString(), answer.code)
        // Exactly one entry: the handler ran once for this single logout.
        assertEquals(listOf(GlobalCodes.TOKEN_INVALID), seen)
    }

    @Test
    fun systemUpdateAnswerOpensItsPrompt() {
        val app = RuntimeEnvironment.getApplication()
        // From here on the server answers SYSTEM_PAUSE, carrying the update page address and a
        // true flag.
        server.pauseForUpdate("url", "http://wmc.standin.test/notice/update", true)
        try {
            val answer = post<Any>("service/auth/vcode", """{"phone":"${phone()}"}""")!!
            assertEquals(GlobalCodes.SYSTEM_PAUSE.toString(), answer.code)
            // The page the program's start registered for it: the app's web page on that address.
            val opened = shadowOf(app).nextStartedActivity
            // Only the component is compared, so this checks which activity opened, not how the
            // intent was built.
            assertEquals(H5Helper.intentOf(app, H5ParamsBean()).component, opened.component)
            val params = opened.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!
            assertEquals("http://wmc.standin.test/notice/update", params.h5Url)
            assertTrue(params.backKeyFinishPage)
        } finally {
            server.resume()
            // Puts the interceptor's shared count flag back to false, whatever this test's answer
            // did to it, so later tests start from the same state.
            SystemUpdateInterceptor.count.set(false)
        }
    }

    @Test
    fun loggerPrintsTheDecryptedExchange() {
        ShadowLog.clear()
        val phone = phone()
        // Forces logging on for this one call; the finally block sets it back to null.
        LogUtil.openLog = true
        try {
            post<Any>("service/auth/vcode", """{"phone":"$phone"}""")
        } finally {
            LogUtil.openLog = null
        }
        // Robolectric's ShadowLog keeps android.util.Log calls; the messages for the NetRequest
        // tag are joined so one contains check can search them all.
        val text = ShadowLog.getLogsForTag("NetRequest").joinToString("\n") { it.msg }
        assertTrue(text, text.contains("request url: daltato://wmc.standin.test/service/auth/vcode"))
        // The plain request JSON and the answer's fields show up in the log, so logging happens on
        // the decrypted text, not on the sealed body.
        assertTrue(text, text.contains("\"phone\":\"$phone\""))
        assertTrue(text, text.contains("\"expire_seconds\":300"))
    }

    @Test
    fun aesRoundTripAndWrongKey() {
        val plain = """{"name":"张三","n":1}"""
        val sealed = EncryptUtil.encrypt(plain)!!
        assertNotEquals(plain, sealed)
        assertEquals(plain, EncryptUtil.decrypt(sealed))
        // API_AES_KEY is a mutable top-level property, so the old value is saved here for the
        // finally block.
        val key = API_AES_KEY
        try {
            API_AES_KEY = "AES_KEY_XXXX_PLACEHOLDER"
            // Decrypting with a different key gives null rather than throwing.
            assertNull(EncryptUtil.decrypt(sealed))
            // The server, holding the right key, refuses a body sealed with another one.
            val answer = post<Any>("service/auth/vcode", """{"phone":"${phone()}"}""")!!
            assertEquals(GlobalCodes.BAD_REQUEST.toString(), answer.code)
        } finally {
            API_AES_KEY = key
        }
    }

    @Test
    fun globalHeadersPassTheHeaderChecks() = runBlocking {
        NetConfig.addGlobalStaticHeader("X-App-Channel", "standin 1.0")
        // The name with a space and the non-ASCII value are dropped by the header checks, while
        // the request itself is still sent.
        NetConfig.addGlobalStaticHeader("bad name", "v")
        NetConfig.addGlobalStaticHeader("X-App-Label", "版本")
        CoreRequestBuilder.create().url("standin/sms").method("GET").request()
        val headers = server.exchanges().last().headers
        // The server stores header names in lower case, so lookups use the lower-case name.
        assertEquals("standin 1.0", headers["x-app-channel"])
        assertNull(headers["bad name"])
        assertNull(headers["x-app-label"])
        // The header list is global and static, so it is emptied here to keep these headers out of
        // later tests.
        NetConfig.getGlobalStaticHeaders().clear()
    }
}
