package com.jz.basic.network

import com.jz.basic.json.JsonProxy
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Makes the Retrofit services of the app's API interfaces (base framework). An interface names its
 * host with @BaseUrlDec and its interceptors with @InterceptorDec; its methods return RxJava 2
 * Observables of Gson-parsed replies. One service is made per interface and kept.
 *
 * Where requests really go is a setting of the program: [setBaseUrlMapper] turns the host an
 * interface names into the one used (a local backend, a test server); without a mapper, the
 * system property [BASE_URL_PROPERTY], when set, moves every declared host under the setting's
 * domain, keeping the host's first label (see [underSetting]).
 * [addGlobalInterceptor] adds interceptors that every request passes after the interface's own.
 */
object ApiManager {

    /** The program's setting that points every API at one backend (e.g. a local stand-in). */
    const val BASE_URL_PROPERTY = "jlongg.api.base_url"
    private const val TIMEOUT_SECONDS = 20L
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private val globalInterceptors = mutableListOf<Interceptor>()

    @Volatile
    private var baseUrlMapper: ((String) -> String)? = null

    private val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .proxySelector(object : ProxySelector() {
                // The process's selector of the moment, not the one there when the client was built.
                override fun select(uri: URI?): List<Proxy> = getDefault()?.select(uri) ?: listOf(Proxy.NO_PROXY)

                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
                    getDefault()?.connectFailed(uri, sa, ioe)
                }
            })
            .build()
    }

    /** The setting the kept services were made under; they are made again when it changes. */
    @Volatile
    private var madeUnder: String? = null

    /** Maps the base URL an interface declares to the one used; services made so far are dropped. */
    @JvmStatic
    fun setBaseUrlMapper(mapper: ((declared: String) -> String)?) {
        baseUrlMapper = mapper
        services.clear()
    }

    @JvmStatic
    fun addGlobalInterceptor(interceptor: Interceptor) {
        synchronized(globalInterceptors) { globalInterceptors.add(interceptor) }
        services.clear()
    }

    @JvmStatic
    fun <T> getAnnotationApiService(api: Class<T>): T {
        val setting = System.getProperty(BASE_URL_PROPERTY)
        if (setting != madeUnder) synchronized(services) { services.clear(); madeUnder = setting }
        services[api]?.let { return api.cast(it) }
        synchronized(services) {
            services[api]?.let { return api.cast(it) }
            val made = create(api)
            services[api] = made as Any
            return made
        }
    }

    private fun <T> create(api: Class<T>): T {
        val declared = api.getAnnotation(BaseUrlDec::class.java)?.value
            ?: throw IllegalArgumentException("${api.name} has no @BaseUrlDec")
        val setting = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }
        val baseUrl = baseUrlMapper?.invoke(declared) ?: setting?.let { underSetting(declared, it) } ?: declared
        val client = baseClient.newBuilder()
        api.getAnnotation(InterceptorDec::class.java)?.value?.forEach { k -> client.addInterceptor(instanceOf(k.java)) }
        synchronized(globalInterceptors) { globalInterceptors.forEach { client.addInterceptor(it) } }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create(JsonProxy.instance().gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(api)
    }

    /**
     * The declared URL on the setting's backend: with the setting http://wmc.standin.test/,
     * https://mapi.service.example/ becomes http://mapi.standin.test/, so each API keeps its own
     * host there. A setting on an IP address (or a bare host name) is used as it is.
     */
    private fun underSetting(declared: String, setting: String): String {
        val url = setting.toHttpUrlOrNull() ?: return setting
        val domain = url.host.substringAfter('.', "")
        if (domain.isEmpty() || url.host.all { it.isDigit() || it == '.' || it == ':' }) return setting
        val label = declared.toHttpUrlOrNull()?.host?.substringBefore('.') ?: return setting
        return url.newBuilder().host("$label.$domain").build().toString()
    }

    /** A Kotlin object's single instance, or a new one made with the no-argument constructor. */
    private fun instanceOf(type: Class<out Interceptor>): Interceptor {
        val singleton = try {
            type.getDeclaredField("INSTANCE").takeIf { java.lang.reflect.Modifier.isStatic(it.modifiers) }?.get(null)
        } catch (e: NoSuchFieldException) {
            null
        }
        return singleton as? Interceptor ?: type.getDeclaredConstructor().newInstance()
    }

    /** A URL the code names outright (a socket's), moved as declared hosts are; ws(s) counts as http(s). */
    @JvmStatic
    fun mapUrl(url: String): String {
        val http = Regex("^ws(s?)://", RegexOption.IGNORE_CASE).replace(url) { "http${it.groupValues[1]}://" }
        val parsed = http.toHttpUrlOrNull() ?: return url
        val declared = "${parsed.scheme}://${parsed.host}/"
        val setting = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }
        val mapped = baseUrlMapper?.invoke(declared) ?: setting?.let { underSetting(declared, it) } ?: return url
        val base = mapped.toHttpUrlOrNull() ?: return url
        return parsed.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
    }
}
