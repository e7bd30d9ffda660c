/*
 * Builds LocalMedia entries from file paths: the image and video builders both store the path as
 * path and realPath, and the list builder runs them over two optional lists.
 */
package com.jz.common.selector

import com.jz.album.entity.LocalMedia

/**
 * LocalMedia 创建辅助类，根据图片/视频路径构造 LocalMedia。
 */
object LocalMediaMapper {

    @JvmStatic
    fun fromImagePath(path: String): LocalMedia {
        // An empty path throws IllegalArgumentException; fromPicturePaths filters out empty
        // strings first, so it never reaches this throw.
        require(path.isNotEmpty()) { "LocalMediaMapper.fromImagePath: path must not be empty" }
        return LocalMedia(path, false).apply {
            realPath = path
        }
    }

    @JvmStatic
    @JvmOverloads
    fun fromVideoPath(path: String, durationMs: Long = 0L): LocalMedia {
        require(path.isNotEmpty()) { "LocalMediaMapper.fromVideoPath: path must not be empty" }
        return LocalMedia(path, false).apply {
            realPath = path
            duration = durationMs
        }
    }

    @JvmStatic
    @JvmOverloads
    fun fromPicturePaths(
        imagePaths: List<String>? = null,
        videoPaths: List<String>? = null
    ): List<LocalMedia> {
        val result = mutableListOf<LocalMedia>()
        // Images are added before videos, and duplicates are kept. A null list adds nothing, so
        // two nulls give an empty list. Videos built here always get duration 0.
        imagePaths?.filter { it.isNotEmpty() }?.forEach { path ->
            result.add(fromImagePath(path))
        }
        videoPaths?.filter { it.isNotEmpty() }?.forEach { path ->
            result.add(fromVideoPath(path))
        }
        return result
    }
}
