package com.jz.common.voice

import android.util.Base64
import com.tencent.aai.auth.AbsCredentialProvider
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs the speech service's requests with the app's key: Base64 of the source's HmacSHA1. */
class MyAbsCredentialProvider : AbsCredentialProvider() {

    override fun getAudioRecognizeSign(source: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(SECRET_KEY.toByteArray(), "HmacSHA1"))
        return Base64.encodeToString(mac.doFinal(source.toByteArray()), Base64.NO_WRAP)
    }

    private companion object {
        const val SECRET_KEY = "YOUR_SECRET_KEY"
    }
}
