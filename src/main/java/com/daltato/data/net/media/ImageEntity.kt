package com.daltato.data.net.media

import java.io.Serializable

/**
 * A picture as the backend and the picture selector hand it on: its full address and a thumbnail.
 */
data class ImageEntity(
    var thumbUrl: String? = null,
    var image_url: String? = null
) : Serializable
