package com.jz.basic.tools.file

import com.jz.basic.BasicRuntime
import java.io.File

/** The app's own folders (no storage permission needed). */
object FileDirUtils {

    /** The app's internal files folder. */
    @JvmStatic
    fun getInternalFilesDir(): String = BasicRuntime.application().filesDir.absolutePath

    /** The app's folder on shared storage, or the internal one when there is none. */
    @JvmStatic
    fun getExternalFilesDir(): String =
        (BasicRuntime.application().getExternalFilesDir(null) ?: BasicRuntime.application().filesDir).absolutePath

    /** The folder for pictures, or its [child] folder ("Camera"); not created here. */
    @JvmStatic
    @JvmOverloads
    fun getImageDir(child: String? = null): String {
        val base = File(getExternalFilesDir(), "images")
        return (if (child.isNullOrEmpty()) base else File(base, child)).absolutePath
    }

    /** The cache folder for recorded audio. */
    @JvmStatic
    fun getAudioCacheDir(): String =
        (BasicRuntime.application().externalCacheDir ?: BasicRuntime.application().cacheDir).absolutePath

    /** Deletes the files directly in the folder [dirPath] whose names end with [suffix]. */
    @JvmStatic
    fun deleteFileForSuffix(dirPath: String?, suffix: String) {
        val dir = File(dirPath ?: return)
        dir.listFiles()?.filter { it.isFile && it.name.endsWith(suffix) }?.forEach { it.delete() }
    }
}
