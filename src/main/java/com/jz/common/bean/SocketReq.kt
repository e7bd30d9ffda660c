package com.jz.common.bean

import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicLong

/**
 * One frame the app sends over its long connection: the command, the payload, and a sequence that
 * the backend's answer carries back as `client_msg_id` (with [needResponse] 1 an answer is awaited).
 */
class SocketReq(
    @SerializedName("cmd") var cmd: Int,
    @SerializedName("data") var data: Any? = null,
    @SerializedName("seq") var seq: String = nextSeq(),
) {
    @SerializedName("need_response")
    var needResponse: Int = 0

    override fun toString(): String = "SocketReq(cmd=$cmd, seq=$seq, needResponse=$needResponse, data=$data)"

    companion object {
        private val counter = AtomicLong(System.currentTimeMillis())
        fun nextSeq(): String = counter.incrementAndGet().toString()
    }
}

/** The answer to a [SocketReq] sent with a callback, or its error (1: no answer in time). */
interface SocketCallback {
    fun onResponse(req: SocketReq, resp: String)
    fun onError(errorCode: Int, throwable: Throwable)
}
