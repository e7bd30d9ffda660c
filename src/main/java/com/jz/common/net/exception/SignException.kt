package com.jz.common.net.exception

/** A request that cannot be signed (see DaltaToHeaderInterceptor). */
class SignException(message: String?) : Exception(message)
