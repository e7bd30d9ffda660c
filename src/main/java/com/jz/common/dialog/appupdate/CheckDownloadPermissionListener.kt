package com.jz.common.dialog.appupdate

import android.app.Activity
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.scaffold.popup.toast.JgjCommonToast

/** Downloads the new version once the storage permission is granted; says why not otherwise. */
internal class CheckDownloadPermissionListener(
    private val activity: Activity?,
    private val downloadPath: String?,
    private val upVersion: String?,
    private val manualUpdate: Boolean,
    private val requireShowDialog: Boolean,
    private val forceUpdate: Boolean,
    private val downloadingListener: DownloadAppUtil.DownloadingListener?,
) : PermissionResultListener {

    override fun GrantedPermission() {
        val act = activity ?: return
        DownloadAppUtil.download(act, downloadPath, upVersion, downloadingListener)
    }

    override fun DeniedPermission() {
        val act = activity ?: return
        JgjCommonToast.instance().showShortToast(act, "未获得存储权限，无法下载新版本", -1)
    }
}
