// Stand-in backend (stubs/server), the API's body encryption as the server side speaks it: the AES
// settings of com.daltato.net.encrypt (AES/GCM/NoPadding, 128-bit tag, the nonce as 12 ASCII
// chars in front of the Base64 text, the AAD), with the key and AAD the server is started with.
package server

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class ApiCrypto(private val key: String, private val aad: String) {

    private val random = SecureRandom()

    fun encrypt(plain: String): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val nonce = String(CharArray(12) { chars[random.nextInt(chars.length)] })
        val cipher = cipher(Cipher.ENCRYPT_MODE, nonce)
        return nonce + Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    /** The plain text, or null when the text was not sealed with this key, nonce and AAD. */
    fun decrypt(text: String): String? {
        if (text.length < 12) return null
        return try {
            val cipher = cipher(Cipher.DECRYPT_MODE, text.substring(0, 12))
            String(cipher.doFinal(Base64.getDecoder().decode(text.substring(12))), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    private fun cipher(mode: Int, nonce: String): Cipher {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(mode, SecretKeySpec(key.toByteArray(), "AES"), GCMParameterSpec(128, nonce.toByteArray(Charsets.UTF_8)))
        cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
        return cipher
    }
}
