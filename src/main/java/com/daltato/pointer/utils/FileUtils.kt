package com.daltato.pointer.utils

import java.io.File

object FileUtils {
    /** True when [path] is a directory afterwards (it existed or was created). */
    @JvmStatic
    fun createOrExistsDir(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        val file = File(path)
        return if (file.exists()) file.isDirectory else file.mkdirs()
    }

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrBlank() && File(path).exists()
}
