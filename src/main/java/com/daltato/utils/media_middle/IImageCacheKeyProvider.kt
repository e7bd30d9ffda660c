/*
 * Supplies the string used as an image's cache key.
 */
package com.daltato.utils.media_middle

interface IImageCacheKeyProvider {
    fun getCacheKey(): String
}
