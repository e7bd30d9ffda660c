package com.jz.common.net.interceptor

import com.daltato.net.NetConfig
import com.daltato.net.core.interceptor.RequestEncryptInterceptor
import com.daltato.net.core.interceptor.ResponseDecryptInterceptor
import okhttp3.Interceptor

/** Encrypts the body of a POST/PUT to a wmc host (the network layer's RequestEncryptInterceptor). */
class ReqEncryptInterceptor : Interceptor by RequestEncryptInterceptor()

/** Decrypts the data of a wmc host's answer (the network layer's ResponseDecryptInterceptor). */
class RespDecryptInterceptor : Interceptor by ResponseDecryptInterceptor()

/** The business calls' headers: the app's system parameters, signed with yp_nonce, yp_timestamp and yp_sign. */
class BusinessHeaderInterceptor : DaltaToHeaderInterceptor() {
    override fun getHeader(): Map<String, String> = NetConfig.getGlobalStaticHeaders()
}
