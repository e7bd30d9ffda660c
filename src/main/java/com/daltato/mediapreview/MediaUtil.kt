/*
 * Helpers built on MediaMetadataRetriever that read a video's cover frame and displayed size, plus
 * prefix checks that classify a path string.
 */
package com.daltato.mediapreview

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Size

object MediaUtil {
    fun videoCover(url: String?): Bitmap? {
        // Any failure, including a null or unreadable source, yields null instead of throwing.
        return kotlin.runCatching {
            (MediaMetadataRetriever()).run {
                setDataSource(url)
                frameAtTime
            }
        }.getOrNull()
    }

    /**
     * 获取视频实际展示尺寸
     */
    fun getLocalVideoSize(url: String): Size {
        val retriever = MediaMetadataRetriever()
        val size = try {
            retriever.setDataSource(url)
            val vRotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val width =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                    ?: 0
            val height =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
                    ?: 0
            // A 90 or 270 degree rotation swaps the sides, so 1920x1080 tagged 90 gives Size(1080,
            // 1920); a missing rotation counts as 0. Missing width or height becomes 0, and any
            // exception yields Size(0, 0).
            if ((vRotation?.toShortOrNull() ?: 0) % 180 == 0) {
                Size(width, height)
            } else {
                Size(height, width)
            }
        } catch (e: java.lang.Exception) {
            Size(0, 0)
        }
        return size
    }


    fun isContent(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return path.startsWith("content://")
    }

    fun isHttp(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // The "http" prefix already covers "https" paths.
        return path.startsWith("http") || path.startsWith("https")
    }


}
