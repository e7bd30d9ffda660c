/*
 * Counts upload progress: each write adds to the ProMultipartBody's shared running length, reports
 * a percentage to its listener if one is set, then passes the bytes unchanged to the wrapped sink.
 */
package com.daltato.net.core.pro

import java.io.IOException
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink

internal class ProgressSink(sink: BufferedSink, private val body: ProMultipartBody) :
    ForwardingSink(sink) {

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        body.mCurrentLength += byteCount / 2
        if (body.mListener != null) {
            val rate: Double = body.div(body.mCurrentLength, body.mTotalLength, 2) * 100
            // The listener is only sent values up to 100; once the running length passes the total
            // it gets 100 directly.
            if ((rate <= 100)) {
                body.mListener?.onProgress(rate.toLong())
            }
            if ((body.mCurrentLength > body.mTotalLength)) {
                body.mListener?.onProgress(100)
            }
        }
        super.write(source, byteCount)
    }
}
