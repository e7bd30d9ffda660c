package com.daltato.data.net.daltato

import com.daltato.data.protocol.BaseEntity
import com.google.gson.annotations.SerializedName

/**
 * The envelope of the Java services (event report and the like): {"code": ..., "msg" (or
 * "message"): ..., "data": ...}; code 0 or 200 is success.
 */
class JavaNetEntity<T>(
    @SerializedName("code") override val code: String? = null,
    @SerializedName(value = "msg", alternate = ["message"]) override val msg: String? = null,
    @SerializedName("data") override val data: T
) : BaseEntity<T>() {

    override fun isOK(): Boolean = code == "0" || code == "200"
}
