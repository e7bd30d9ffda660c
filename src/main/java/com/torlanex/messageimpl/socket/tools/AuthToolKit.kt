package com.torlanex.messageimpl.socket.tools

import java.security.MessageDigest
import java.security.SecureRandom

/** The socket's handshake parameters: a one-time nonce and the signature over timestamp and nonce. */
object AuthToolKit {
    private val random = SecureRandom()
    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

    fun nonce(length: Int = 16): String = buildString { repeat(length) { append(CHARS[random.nextInt(CHARS.length)]) } }

    fun sign(timestamp: String, nonce: String): String =
        MessageDigest.getInstance("SHA-256").digest("$timestamp&$nonce".toByteArray())
            .joinToString("") { "%02x".format(it) }
}
