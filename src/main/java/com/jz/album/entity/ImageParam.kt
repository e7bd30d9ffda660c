package com.jz.album.entity

import java.io.Serializable

/**
 * What the image editor does: the picture at [editorImagePath], [editorFunction] 1 crops it, to a
 * rectangle ([cropShape] 0) or circle (1) of the proportions [cropRectX] : [cropRectY].
 */
class ImageParam : Serializable {
    var editorImagePath: String? = null
    var editorFunction: Int = 1
    var cropShape: Int = 0
    var cropRectX: Float = 1f
    var cropRectY: Float = 1f
}
