package com.jz.common.webview.nativefunc.wordtemplate

import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import java.io.File

/**
 * The storage permission's answer for a word/excel template: once granted, the template is
 * downloaded into [WordTemplateHelper.fileFolder] under [fileName] and [callback] gets its local
 * path; denied, nothing is downloaded.
 */
class CheckWriteAndReadPermissionListener(
    private val fileName: String,
    private val fileRemoteUrl: String,
    private val callback: (String) -> Unit
) : PermissionResultListener {

    override fun GrantedPermission() {
        val folder = File(WordTemplateHelper.fileFolder)
        if (!folder.exists()) folder.mkdirs()
        WordTemplateHelper.downloadFile(fileRemoteUrl, File(folder, fileName).absolutePath, callback)
    }

    override fun DeniedPermission() {}
}
