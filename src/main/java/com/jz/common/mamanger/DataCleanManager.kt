package com.jz.common.mamanger

import android.content.Context
import com.jz.basic.tools.file.FileDirUtils
import java.io.File
import java.util.Locale

/** The app's caches the settings page shows and clears: the picture caches, the kept files and the cache dir. */
object DataCleanManager {
    const val IMAGELOADER_CACHE = "imageloader_cache"
    const val IMAGELOADER_PERSONL_CACHE = "imageloader_personal_cache"
    const val REPOSITORY_FILE = "repository_file"

    /** Their size together, written as the settings page shows it ("0.0KB", "1.5MB" …). */
    @JvmStatic
    fun getImageLoaderTotalCacheSize(context: Context): String {
        val internal = FileDirUtils.getInternalFilesDir()
        val size = listOf(IMAGELOADER_CACHE, IMAGELOADER_PERSONL_CACHE, REPOSITORY_FILE)
            .sumOf { folderSize(File(internal, it)) } + folderSize(context.cacheDir)
        return formatSize(size)
    }

    /** Deletes [dir] with everything in it (or the file); true when it is gone. */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean {
        if (dir == null || !dir.exists()) return true
        return dir.deleteRecursively()
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    @JvmStatic
    fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            kb < 1024 -> String.format(Locale.US, "%.1fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.1fMB", kb / 1024)
            else -> String.format(Locale.US, "%.1fGB", kb / 1024 / 1024)
        }
    }
}
