/*
 * Opens the album picker behind a storage permission request, and requests the camera permissions,
 * reporting each outcome through the caller's callbacks. Once permission is granted, openAlbum
 * attaches JzImageBridgeFragment to the activity and launches the album through it with either an
 * image limit or a video limit. Its ActivityResultCallback receives a cancelled result when the
 * activity is unusable or the bridge cannot be attached.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import com.jz.album.entity.AlbumParam
import com.jz.album.utils.permission.IAlbumCameraPermissionResultListener
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener

object AlbumHelper {

    @JvmStatic
    @JvmOverloads
    fun openAlbum(
        activity: FragmentActivity?,
        albumParam: AlbumParam,
        resultCallback: ActivityResultCallback<ActivityResult>,
        permissionResultListener: PermissionResultListener? = null
    ) {
        // A missing, finishing or destroyed activity gets RESULT_CANCELED at once, and no
        // permission request is made.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            resultCallback.onActivityResult(
                ActivityResult(Activity.RESULT_CANCELED, null)
            )
            return
        }
        val albumPermissionInfo = XPermissionUtils.getInstance().albumInfo
        XPermissionUtils.getInstance().getPermission(
            activity, object : PermissionResultListener {
                override fun GrantedPermission() {
                    val imageBridge = JzImageBridgeFragment.attach(activity)
                    if (imageBridge == null) {
                        resultCallback.onActivityResult(
                            ActivityResult(Activity.RESULT_CANCELED, null)
                        )
                        return
                    }
                    // loadCameraOrVideo 为 2 时按视频数量选择，否则按图片数量选择
                    val typeRequest = albumParam.loadCameraOrVideo != 2
                    // The limit is at least 1. For example, a count of 5 with loadCameraOrVideo 2
                    // asks for 5 videos and 0 images, any other value asks for 5 images and 0
                    // videos, and a count of 0 becomes 1.
                    val maxCountRequest = albumParam.canSelectMediaCount.coerceAtLeast(1)
                    val videoCountRequest = if (typeRequest) 0 else maxCountRequest
                    val imageCountRequest = if (typeRequest) maxCountRequest else 0
                    imageBridge.launchAlbumWithCallback(
                        imageCountRequest,
                        resultCallback,
                        videoCountRequest
                    )
                    // The optional listener hears of the grant only after the album has been
                    // launched.
                    permissionResultListener?.GrantedPermission()
                }

                override fun DeniedPermission() {
                    // On denial only the optional listener is told; resultCallback is not invoked.
                    permissionResultListener?.DeniedPermission()
                }
            },
            albumPermissionInfo,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @JvmStatic
    fun applyCameraPermission(
        activity: Activity,
        resultListener: IAlbumCameraPermissionResultListener?
    ) {
        val permissionInfo = XPermissionUtils.getInstance().getCameraInfo(activity)
        // CAMERA and WRITE_EXTERNAL_STORAGE are requested together, and the outcome goes to
        // resultListener, or nowhere when it is null.
        XPermissionUtils.getInstance().getPermission(
            activity, object : PermissionResultListener {
                override fun GrantedPermission() {
                    resultListener?.onGranted()

                }

                override fun DeniedPermission() {
                    resultListener?.onDenied()
                }
            },
            permissionInfo,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

}
