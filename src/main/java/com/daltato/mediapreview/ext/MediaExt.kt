/*
 * Maps network image and video entities to YPMedia for preview; a null URL becomes an empty path,
 * and videos also carry their cover URL.
 */
package com.daltato.mediapreview.ext

import com.daltato.data.net.media.ImageEntity
import com.daltato.data.net.media.VideoEntity
import com.daltato.mediapreview.MediaType
import com.daltato.mediapreview.YPMedia

/**
 * 网络图片实体类转YpMedia
 */
fun ImageEntity.convert2YpMedia(): YPMedia {
    return YPMedia(
        path = image_url ?: "",
        mediaType = MediaType.IMAGE
    )
}

/**
 * 网络视频实体类转YpMedia
 */
fun VideoEntity.convert2YpMedia(): YPMedia {
    return YPMedia(
        path = video_url ?: "",
        mediaType = MediaType.VIDEO,
        coverImg = video_cover_url
    )
}
