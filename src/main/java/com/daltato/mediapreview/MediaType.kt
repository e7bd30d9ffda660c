package com.daltato.mediapreview

/** What a preview item is: shown as an image or played as a video. */
enum class MediaType {
    IMAGE,
    VIDEO
}
