/*
 * Builds and wires the app-update notice dialog, and holds the helpers it triggers: a storage
 * permission check before downloading, the APK install intent, and values kept in DataStoreProxy.
 * getUpdateAppNoticeDialog fills defaults into AppUpdateInfo, then routes the close and update
 * buttons. The update button either starts a download through checkDownloadPermission, with a
 * listener that drives the dialog's progress views, or installs from a known installPath. The
 * single mCallbackListener is shared state: performOnAfterDialogShow, called from the dialog's
 * show, enqueues, and closing dequeues; manual updates skip both. Each download callback first
 * calls checkDestroyed so it does not touch a dead activity's views.
 */
package com.jz.common.dialog.appupdate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.FileProvider
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.AppGlobal
import com.jz.common.R
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.net.ApiGrayscaleTester
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.io.File
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object AppUpdateHelper {

    /**
     * Key for the boolean written by updateDownloadApkFlag; installApk writes false under it after
     * starting the installer.
     */
    private val IS_DOWNAD_APK = "is_downad_apk"

    /**
     * Passed as the third argument to both DataStoreProxy.putValue calls here, after the key and
     * value.
     */
    private val JLONGG = "jlongg"
    /**
     * Key under which performOnAfterDialogShow stores dayZeroStamp for non-forced updates.
     */
    private val VERSION_POP_UP_TIME = "Version_pop_up_time"


    /**
     * 获取本地时区当天最后一毫秒的时间戳
     */
    private val dayZeroStamp: Long
        get() {
            val curMillis = System.currentTimeMillis()
            val allMillis = 86400000L
            val localOffset = TimeZone.getDefault().rawOffset
            // Shifting into local time, flooring to a whole day and shifting back gives local
            // midnight; adding one day minus one gives the day's last millisecond. With offset
            // 28,800,000 and curMillis 100,000,000: 128,800,000 / 86,400,000 * 86,400,000 =
            // 86,400,000, then 86,400,000 - 28,800,000 + 86,400,000 - 1 = 143,999,999.
            val dayZeroMillis = (curMillis + localOffset) / allMillis * allMillis

            return dayZeroMillis - localOffset + allMillis - 1
        }

    /**
     * Changes the passed AppUpdateInfo in place to fill defaults, then builds the dialog. A null
     * info skips the defaults, and every later null check treats it as neither forced nor manual.
     */
    @JvmStatic
    fun getUpdateAppNoticeDialog(//
        activity: Activity,//
        appUpdateInfo: AppUpdateInfo?//
    ): UpdateAppNoticeDialog {
        appUpdateInfo?.apply {
            // Zero means no resource was set, so the default drawable is used. Only empty text or
            // a zero color is replaced, and forced and optional updates get different default text
            // and colors.
            if (this.viewBgResId == 0) viewBgResId = R.drawable.common_bg_update_app_notice
            if (this.forceUpdate) {
                if (this.bottomNoticeText.isNullOrEmpty()) bottomNoticeText = "若不更新无法继续使用噢"
                if (this.bottomNoticeTextColorResId == 0) bottomNoticeTextColorResId = com.jz.scaffold.R.color.scaffold_fg_dark_4
            } else {
                if (this.bottomNoticeText.isNullOrEmpty()) bottomNoticeText = "91.8%的工友已升级"
                if (this.bottomNoticeTextColorResId == 0) bottomNoticeTextColorResId = com.jz.scaffold.R.color.scaffold_fg_dark_2
            }
        }
        return UpdateAppNoticeDialog.Builder<UpdateAppNoticeDialog> //
        { UpdateAppNoticeDialog(activity) } //
            .setUpdateInfo(appUpdateInfo) //
            .setOnDialogViewClickListener { popup, view ->
                try {
                    val dialog = popup as UpdateAppNoticeDialog
                    if (view.id == R.id.iv_close) {//关闭事件
                        dialog.dismissPopup()
                        // Every close fires onPostRxBusLogin. Dequeuing happens only for
                        // non-manual updates, matching the enqueue in performOnAfterDialogShow.
                        mCallbackListener?.onPostRxBusLogin()
                        if (!(appUpdateInfo != null && appUpdateInfo.manualUpdate)) {
                            mCallbackListener?.onDequeueDialog()
                        }
                    } else if (view.id == R.id.btn_update) {
                        val forceUpdate = appUpdateInfo != null && appUpdateInfo.forceUpdate
                        // A forced update keeps the dialog open and reveals the progress group.
                        // Otherwise the dialog closes at once, and the download carries on through
                        // the listener below.
                        if (forceUpdate) {
                            dialog.viewBinding.groupPbDownload.visibility = View.VISIBLE
                        } else {
                            dialog.dismissPopup()
                            JgjCommonToast.instance().showShortToast(activity, "后台已开启安装包下载", 0)
                        }
                        val installPath = appUpdateInfo?.installPath
                        // With no local APK path the file is downloaded first; the literal false
                        // is requireShowDialog.
                        if (installPath.isNullOrEmpty()) {
                            checkDownloadPermission(//
                                appUpdateInfo?.downloadUrl,//
                                appUpdateInfo?.updateVersion,//
                                appUpdateInfo?.manualUpdate ?: false,//
                                appUpdateInfo?.forceUpdate ?: false,//
                                false,//
                                object : DownloadAppUtil.DownloadingListener {
                                    override fun onDownloading(progress: Int) {
                                        // Download callbacks can arrive after the activity is
                                        // gone; returning early keeps them away from its views.
                                        if (checkDestroyed(activity)) return
                                        if (dialog.isShowing) {
                                            dialog.viewBinding.pbDownload.progress = progress
                                            dialog.viewBinding.tvDownloadProgress.text = "更新中 ($progress%)"
                                        }
                                    }

                                    override fun onInstallingApk() {
                                        if (checkDestroyed(activity)) return
                                        if (dialog.isShowing) {
                                            // When installation starts, a forced dialog stays up
                                            // with its progress reset. Any other dialog is
                                            // dismissed.
                                            if (appUpdateInfo != null && appUpdateInfo.forceUpdate) {
                                                dialog.viewBinding.groupPbDownload.visibility = View.GONE
                                                dialog.viewBinding.pbDownload.progress = 0
                                                dialog.viewBinding.tvDownloadProgress.text = "更新中 (0%)"
                                            } else {
                                                popup.dismissPopup()
                                            }
                                        }
                                    }

                                    override fun onDownloadFailed() {
                                        if (checkDestroyed(activity)) return
                                        // The progress UI is reset as for a forced update, so the
                                        // button can be tapped again.
                                        if (dialog.isShowing) {
                                            dialog.viewBinding.groupPbDownload.visibility = View.GONE
                                            dialog.viewBinding.pbDownload.progress = 0
                                            dialog.viewBinding.tvDownloadProgress.text = "更新中 (0%)"
                                        }
                                        // The failure toast sits outside the isShowing check, so
                                        // it appears even after the dialog has closed.
                                        JgjCommonToast.instance().showShortToast(activity, "安装包下载失败，请重试", -1)
                                    }
                                }//
                            )
                        } else {
                            // With a known installPath the progress group is hidden and
                            // installation starts directly, with no permission request.
                            dialog.viewBinding.groupPbDownload.visibility = View.GONE
                            installApk(activity, installPath)
                        }
                        // The click event and the grayscale cache call run on both the download
                        // path and the install path.
                        AppMarKEventUtil.initialize().clickUpgradeApp(activity.javaClass.name)
                        ApiGrayscaleTester.getInstance().fixedCache()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }//
            .build() as UpdateAppNoticeDialog
    }

    /**
     * One shared listener: each addOnCallbackListener call replaces the previous one, and null
     * clears it. The private setter leaves addOnCallbackListener as the only way to change it.
     */
    var mCallbackListener: CallbackListener? = null//
        private set

    interface CallbackListener {
        fun onEnqueueDialog()
        fun onDequeueDialog()
        fun onPostRxBusLogin()
    }

    fun addOnCallbackListener(callbackListener: CallbackListener?) {
        mCallbackListener = callbackListener
    }

    /**
     * Runs after the dialog is shown. Non-forced updates record the end of the current local day
     * under VERSION_POP_UP_TIME, and non-manual ones call onEnqueueDialog.
     */
    fun performOnAfterDialogShow(forceUpdate: Boolean, manualUpdate: Boolean) {
        if (!forceUpdate) {
            DataStoreProxy.instance().putValue(VERSION_POP_UP_TIME, dayZeroStamp, JLONGG)
        }
        if (!manualUpdate) {
            mCallbackListener?.onEnqueueDialog()
        }
    }

    /**
     * 检查下载权限
     */
    fun checkDownloadPermission(//
        downloadPath: String?//
        , upVersion: String?//
        , manualUpdate: Boolean//
        , forceUpdate: Boolean//
        , requireShowDialog: Boolean//
        , downloadingListener: DownloadAppUtil.DownloadingListener?//
    ) {
        val topActivity = AppGlobal.getInstance().topActivityOfStack
        // The request targets the current top activity, not the one that built the dialog; the
        // download continues in CheckDownloadPermissionListener once the storage permissions are
        // handled.
        XPermissionUtils.getInstance().getPermission(topActivity, //
            CheckDownloadPermissionListener(topActivity, downloadPath, upVersion//
                , manualUpdate, requireShowDialog, forceUpdate, downloadingListener)//
            , XPermissionUtils.getInstance().externalStorageInfo//
            , Manifest.permission.WRITE_EXTERNAL_STORAGE//
            , Manifest.permission.READ_EXTERNAL_STORAGE//
        )
    }

    /**
     * 创建安装应用的Intent
     *
     * @param context 上下文
     * @param apkFile apk文件
     */
    fun createInstallIntent(context: Context?, apkFile: File): Intent? {
        if (context == null) return null
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", apkFile)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        return intent
    }

    /**
     * Returns silently on a null context, an empty path or a missing file. The flag is cleared
     * only after startActivity succeeds; if it throws, the exception is printed and the flag keeps
     * its old value.
     */
    fun installApk(context: Context?, installPath: String?) {
        if (context == null) return
        if (installPath.isNullOrEmpty()) return
        try {
            val apkFile = File(installPath)
            if (!apkFile.exists()) return
            context.startActivity(createInstallIntent(context, apkFile))
            updateDownloadApkFlag(false)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun updateDownloadApkFlag(downloaded: Boolean) {
        DataStoreProxy.instance().putValue(IS_DOWNAD_APK, downloaded, JLONGG)
    }

    /**
     * Treats a null context as destroyed. An Activity reports isDestroyed from API 17 and
     * isFinishing before that; any other context, or an exception, gives false.
     */
    internal fun checkDestroyed(context: Context?): Boolean {
        try {
            if (context == null) return true
            if (context is Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return context.isDestroyed
                } else {
                    return context.isFinishing
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }
}
