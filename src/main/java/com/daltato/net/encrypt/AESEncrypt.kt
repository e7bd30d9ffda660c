/*
 * Encrypts and decrypts strings with AES-GCM using the configured key and AAD. The token is a
 * 12-character random nonce followed by Base64 ciphertext, and decrypt splits it back apart.
 */
package com.daltato.net.encrypt

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets.UTF_8

internal class AESEncrypt : IEncrypt {

    companion object {
        /**
         * The GCM authentication tag is 16 bytes and is appended to the ciphertext by doFinal.
         */
        private const val TAG_LENGTH_BIT = 128
    }

    override fun encrypt(plaintext: String): String? {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The key bytes must total 16, 24 or 32, otherwise init throws and the call returns
            // null.
            val secretKey: SecretKey = SecretKeySpec(API_AES_KEY.toByteArray(), "AES")
            val nonceStr = RandomStringUtil.getRandomString(12)
            val gcmParameterSpec = GCMParameterSpec(TAG_LENGTH_BIT, nonceStr.toByteArray(UTF_8))
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec)
            // Decrypt must supply identical AAD, or tag verification fails.
            cipher.updateAAD(API_AES_AAD.toByteArray(UTF_8))

            val cipherData: ByteArray = cipher.doFinal(
                plaintext
                    .toByteArray(UTF_8)
            )
            // Output is the 12-char nonce followed by the Base64 ciphertext
            return nonceStr + String(Base64.encode(cipherData, Base64.NO_WRAP), UTF_8)

        } catch (e: Exception) {
        }

        return null
    }

    override fun decrypt(ciphertext: String): String? {
        val aad = API_AES_AAD
        // This runs outside the try, so input shorter than 12 characters throws instead of
        // returning null.
        val nonce = ciphertext.substring(0, 12)
        val ct = ciphertext.substring(12, ciphertext.length)

        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKey: SecretKey = SecretKeySpec(API_AES_KEY.toByteArray(), "AES")
            val gcmParameterSpec = GCMParameterSpec(TAG_LENGTH_BIT, nonce.toByteArray(UTF_8))
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)
            cipher.updateAAD(aad.toByteArray(UTF_8))
            // A wrong key, nonce or AAD, or altered data, fails the tag check; the exception is
            // caught and null is returned.
            val plainText: ByteArray = cipher.doFinal(Base64.decode(ct, Base64.NO_WRAP))
            return String(plainText, UTF_8)
        } catch (e: Exception) {
        }

        return null
    }
}
