package com.jz.basic.tools.file

import java.io.File

object FileManagerUtils {
    /** Makes the folder and its parents; true when it exists afterwards. */
    @JvmStatic
    fun mkdirs(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile
}
