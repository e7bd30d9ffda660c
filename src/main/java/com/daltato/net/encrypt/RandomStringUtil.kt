package com.daltato.net.encrypt

import java.security.SecureRandom

/**
 * Random letters and digits, for the AES nonce (one ASCII char per byte).
 */
internal object RandomStringUtil {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    fun getRandomString(length: Int): String {
        val sb = StringBuilder(length)
        repeat(length) { sb.append(CHARS[random.nextInt(CHARS.length)]) }
        return sb.toString()
    }
}
