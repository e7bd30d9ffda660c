package com.jz.common.webview.offline

import com.jz.basic.BasicRuntime
import java.io.File

/**
 * The web pages' offline resources: packages of page files kept in the app's files, by version.
 * Older versions stay in the history folder until [clearHistoryResources] deletes them.
 */
object LocalResourcesLoader {
    /** The folder of older offline packages. */
    fun historyDir(): File = File(BasicRuntime.application().filesDir, "h5_offline/history")

    /** Deletes the older offline packages. */
    fun clearHistoryResources() {
        historyDir().deleteRecursively()
    }
}
