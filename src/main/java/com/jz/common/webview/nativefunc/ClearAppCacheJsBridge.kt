/*
 * Clears the H5 offline resource history and then the activity's cache directory on a background
 * pool thread, in that order. H5 receives no callback.
 */
package com.jz.common.webview.nativefunc

import com.jz.common.utils.JgjCommonThreadPools
import com.jz.common.webview.offline.LocalResourcesLoader
import com.jz.jsbridge.interf.IJsFuncCallback
import java.io.File

class ClearAppCacheJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        JgjCommonThreadPools.execute {
            //先删除h5的缓存历史
            LocalResourcesLoader.clearHistoryResources()
            //删除app的安卓缓存
            deleteDir(activity?.cacheDir)
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory. The cache directory itself is deleted too.
     */
    private fun deleteDir(dir: File?) {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            children?.let {
                for (s in it) {
                    deleteDir(File(dir, s))
                }
            }
        }
        dir?.delete()
    }
}
