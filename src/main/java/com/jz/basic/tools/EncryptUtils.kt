package com.jz.basic.tools

import java.security.MessageDigest

object EncryptUtils {
    /** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    @JvmStatic
    fun getMd5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
