package com.jz.album.entity

import java.io.Serializable

/**
 * How the album opens: [loadCameraOrVideo] 2 picks videos, anything else pictures;
 * [canSelectMediaCount] is the most that may be picked; [cameraOrVideoAction] says whether the
 * camera tile takes a photo (0) or records (2); [cropShape] 0 crops a rectangle, 1 a circle.
 */
class AlbumParam : Serializable {
    var loadCameraOrVideo: Int = 0
    var canSelectMediaCount: Int = 9
    var cameraOrVideoAction: Int = 0
    var cropShape: Int = 0
}
