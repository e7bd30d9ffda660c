package com.daltato.net.core.pro

/**
 * Told the percentage (0..100) of an upload written so far.
 */
interface UploadProgressListener {
    fun onProgress(pro: Long)
}
