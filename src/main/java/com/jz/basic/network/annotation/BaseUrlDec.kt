package com.jz.basic.network.annotation

/** The host (base URL) an API interface talks to; read by ApiManager. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrlDec(val value: String)
