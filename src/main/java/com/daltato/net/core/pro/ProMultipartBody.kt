package com.daltato.net.core.pro

import java.math.BigDecimal
import java.math.RoundingMode
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer

/**
 * A request body that writes the wrapped one through ProgressSink, which reports the upload's
 * progress to mListener.
 */
class ProMultipartBody(private val body: RequestBody, listener: UploadProgressListener?) : RequestBody() {

    internal var mListener: UploadProgressListener? = listener
    internal var mCurrentLength: Long = 0
    internal val mTotalLength: Long = body.contentLength()

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = mTotalLength

    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressSink(sink, this).buffer()
        body.writeTo(progressSink)
        progressSink.flush()
    }

    /** a / b rounded half up to scale decimals; 0 when b is not positive. */
    internal fun div(a: Long, b: Long, scale: Int): Double {
        if (b <= 0) return 0.0
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).toDouble()
    }
}
