/*
 * Glide URL whose cache key drops the auth_key query parameter from HTTP URLs, so one image
 * fetched with different keys maps to one cache entry; other URLs keep Glide's default key.
 */
package com.daltato.utils.media_middle

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl
import com.daltato.mediapreview.MediaUtil

class MediaMiddleCacheUrl(private val url: String?) : GlideUrl(url), IImageCacheKeyProvider {
    companion object {
        private const val PARAMETER = "auth_key"
    }

    // The auth parameter changes between requests, so it is stripped from the cache key
    override fun getCacheKey(): String {
        return if (MediaUtil.isHttp(url)) {
            val parameter = Uri.parse(url)?.encodedQuery?.split('&')
                ?.firstOrNull { it.startsWith("$PARAMETER=") }
                ?.substringAfter('=')
            // A bare "auth_key=" with an empty value falls back to the default key.
            if (parameter?.isNotEmpty() == true) {
                // For example "a?x=1&auth_key=abc" becomes "a?x=1&"; the separator is left in
                // place.
                url?.replace("$PARAMETER=$parameter", "") ?: ""
            } else {
                super.getCacheKey()
            }
        } else super.getCacheKey()
    }
}
