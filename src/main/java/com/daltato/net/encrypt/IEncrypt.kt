package com.daltato.net.encrypt

/**
 * An encryption of the API's bodies; both directions answer null on failure.
 */
internal interface IEncrypt {
    fun encrypt(plaintext: String): String?
    fun decrypt(ciphertext: String): String?
}
