/*
 * Picks the AES key and AAD once, when these top-level properties are first initialized. Release
 * builds always take the production values. Debug builds take the value assigned by whichever of
 * the five lambdas NetEnvConfig.environOperating invokes.
 */
package com.daltato.net.encrypt

import com.daltato.net.utils.NetEnvConfig
import com.daltato.utils.log.LogUtil
import com.daltato.utils.system.AppRuntimeUtils

/**
 * This is mutable, and AESEncrypt reads it on every call, so reassigning it changes all later
 * encryption and decryption.
 */
var API_AES_KEY: String = getAESKey()

var API_AES_AAD: String = getAESAdd()

internal fun getAESKey(): String {
    var key = ""
    if (AppRuntimeUtils.isDebug()) {
        NetEnvConfig.environOperating({
            key = "AES_KEY_TEST_PLACEHOLDER"
        }, {
            key = "AES_KEY_PROD_PLACEHOLDER"
        }, {
            key = "AES_KEY_PROD_PLACEHOLDER"
        }, {
            key = "AES_KEY_TEST_PLACEHOLDER"
        }, {
            key = "AES_KEY_PROD_PLACEHOLDER"
        })
    } else {
        key = "AES_KEY_PROD_PLACEHOLDER"
    }
    // Logs a masked marker, never the key value.
    LogUtil.print("加解密key--》 ***")
    return key
}

internal fun getAESAdd(): String {
    var aad = ""
    if (AppRuntimeUtils.isDebug()) {
        NetEnvConfig.environOperating({
            aad = "AES_AAD_TEST_PLACEHOLDER"
        }, {
            aad = "AES_AAD_PROD_PLACEHOLDER"
        }, {
            aad = "AES_AAD_PROD_PLACEHOLDER"
        }, {
            aad = "AES_AAD_TEST_PLACEHOLDER"
        }, {
            aad = "AES_AAD_PROD_PLACEHOLDER"
        })
    } else {
        aad = "AES_AAD_PROD_PLACEHOLDER"
    }
    LogUtil.print("加解密add--》 ***")
    return aad
}
