/*
 * Creates a TLS socket factory from an SSLContext initialised with null key and trust managers, so
 * the platform's default keys and certificate checks apply, with a fresh SecureRandom as the seed
 * source.
 */
package com.daltato.net.utils

import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

internal object SSLUtil {
    /**
     * 生成安全套接字工厂，用于https请求，使用系统默认的证书校验
     *
     * @return SSLSocketFactory
     */
    fun createSSLSocketFactory(): SSLSocketFactory {
        var ssfFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, null, SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
        }
        return ssfFactory!!
    }
}
