package com.jz.basic.network.annotation

import okhttp3.Interceptor
import kotlin.reflect.KClass

/**
 * The OkHttp interceptors an API interface's requests pass through, in order; each is made with
 * its no-argument constructor (or is a Kotlin object). Read by ApiManager.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class InterceptorDec(vararg val value: KClass<out Interceptor>)
