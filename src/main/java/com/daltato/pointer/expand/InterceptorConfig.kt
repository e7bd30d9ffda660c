package com.daltato.pointer.expand

import com.daltato.pointer.interceptor.IInterceptor

/** Custom interceptors, put ahead of all others ([isPre]) or after the earlier custom ones. */
data class InterceptorConfig(
    val customInterceptors: List<IInterceptor>,
    val isPre: Boolean = false,
)
