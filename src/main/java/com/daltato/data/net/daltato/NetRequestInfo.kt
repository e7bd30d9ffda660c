package com.daltato.data.net.daltato

import com.daltato.data.protocol.BaseEntity
import com.google.gson.annotations.SerializedName

/**
 * The envelope of the app's own API: {"code": 0, "message": "success", "data": ...}; code 0 or 200
 * is success (the same rule LoggerInterceptor applies to encrypted answers).
 */
class NetRequestInfo<T>(
    @SerializedName("code") override val code: String? = null,
    @SerializedName("message") override val msg: String? = null,
    @SerializedName("data") override val data: T
) : BaseEntity<T>() {

    override fun isOK(): Boolean = code == "0" || code == "200"
}
