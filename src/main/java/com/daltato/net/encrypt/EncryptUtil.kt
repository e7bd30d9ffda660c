/*
 * Routes all calls to one AESEncrypt, created on first use under Kotlin's synchronized lazy.
 */
package com.daltato.net.encrypt

object EncryptUtil {
    private val iEncrypt: IEncrypt by lazy {
        AESEncrypt()
    }

    fun encrypt(str: String): String? {
        return iEncrypt.encrypt(str)
    }

    fun decrypt(str: String): String? {
        return iEncrypt.decrypt(str)
    }
}
