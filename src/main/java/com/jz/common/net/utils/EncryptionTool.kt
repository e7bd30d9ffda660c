package com.jz.common.net.utils

import java.security.MessageDigest

/** Digests used to sign requests. */
object EncryptionTool {

    /** The SHA-256 of [text] (UTF-8) as lowercase hex. */
    @JvmStatic
    fun SHA256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
