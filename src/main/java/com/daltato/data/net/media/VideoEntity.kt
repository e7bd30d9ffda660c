package com.daltato.data.net.media

import java.io.Serializable

/**
 * A video as the backend and the picture selector hand it on: its address and its cover picture.
 */
data class VideoEntity(
    var video_url: String? = null,
    var video_cover_url: String? = null
) : Serializable
