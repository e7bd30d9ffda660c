/*
 * Runs an invisible activity that lets the user add images from the camera or the album to an
 * already selected list, then returns the whole list to the caller. startForResult passes the
 * limit, the current paths and whether to show the choice sheet. onCreate reads these back from
 * the intent or from saved state and, unless a picker was already launched, starts startPickFlow.
 * That flow checks how much room is left, optionally shows JzImagePickerLauncher, and launches the
 * album after a permission request or launches the camera activity. The result handlers merge new
 * paths onto the old ones and finish with RESULT_OK only when something was added.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.jz.basic.tools.file.FileDirUtils
import com.jz.basic.tools.file.FileManagerUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.daltato.picture_selector.openAlbum
import java.io.File

class JzImageProxyActivity : androidx.fragment.app.FragmentActivity() {

    private lateinit var albumLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private var selectedPaths: ArrayList<String>? = null
    /**
     * Set once the album or camera has been launched, and saved in the instance state, so a
     * recreated activity waits for the pending result instead of starting the flow again.
     */
    private var launched = false
    private var showActionSheet = true
    private var maxImageNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Here and in finish the window animation is switched off, so the proxy never shows
        // itself.
        overridePendingTransition(0, 0)
        // Registered on every onCreate, before the activity starts, so a result that arrives after
        // recreation still reaches the dispatch methods.
        albumLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                dispatchAlbumResult(result)
            }
        cameraLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                dispatchCameraResult(result)
            }

        if (savedInstanceState == null) {
            selectedPaths = intent.getStringArrayListExtra(EXTRA_SELECTED)
            // Values below 1 become 1, whether read from the intent or from saved state.
            maxImageNumber = intent.getIntExtra(EXTRA_MAX_NUMBER, 1).coerceAtLeast(1)
            showActionSheet = intent.getBooleanExtra(EXTRA_SHOW_SHEET, true)
        } else {
            selectedPaths = savedInstanceState.getStringArrayList(EXTRA_SELECTED)
            maxImageNumber = savedInstanceState.getInt(EXTRA_MAX_NUMBER, 1).coerceAtLeast(1)
            showActionSheet = savedInstanceState.getBoolean(EXTRA_SHOW_SHEET, true)
            launched = savedInstanceState.getBoolean(KEY_LAUNCHED, false)
        }

        if (!launched) {
            // Posted to the decor view, so the sheet or permission request starts once the window
            // is attached rather than inside onCreate.
            window.decorView.post { startPickFlow() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(EXTRA_SELECTED, selectedPaths)
        outState.putInt(EXTRA_MAX_NUMBER, maxImageNumber)
        outState.putBoolean(EXTRA_SHOW_SHEET, showActionSheet)
        outState.putBoolean(KEY_LAUNCHED, launched)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private fun startPickFlow() {
        if (isFinishing || isDestroyed) {
            return
        }
        // For example, a limit of 9 with 3 paths already selected leaves 6 to pick; with 9
        // selected it is 0, so a toast is shown and the activity cancels.
        val remainCount = maxImageNumber - (selectedPaths?.size ?: 0)
        if (remainCount <= 0) {
            Toast.makeText(this, "最多只能选择${maxImageNumber}张图片", Toast.LENGTH_SHORT).show()
            finishCanceled()
            return
        }

        if (!showActionSheet) {
            requestAlbumPermissionAndLaunch(remainCount)
            return
        }

        JzImagePickerLauncher.show(this, object : JzImagePickerLauncher.Listener {
            override fun onPickCamera() {
                launchCamera()
            }

            override fun onPickAlbum() {
                requestAlbumPermissionAndLaunch(remainCount)
            }

            override fun onCancel() {
                finishCanceled()
            }
        })
    }

    private fun requestAlbumPermissionAndLaunch(remainCount: Int) {
        val albumPermissionInfo = XPermissionUtils.getInstance().albumInfo
        XPermissionUtils.getInstance().getPermission(
            this,
            object : com.jz.basic.tools.permissionx.listener.PermissionResultListener {
                override fun GrantedPermission() {
                    // The activity may have finished while the permission dialog was showing.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    launchAlbum(remainCount)
                }

                override fun DeniedPermission() {
                    finishCanceled()
                }
            },
            albumPermissionInfo,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun launchAlbum(remainCount: Int) {
        // Marked before launching, so the saved state records the pending picker.
        launched = true
        openAlbum(
            albumLauncher,
            maxImageNum = remainCount,
        )
    }

    private fun launchCamera() {
        // Any failure while building or launching the camera intent, such as the camera activity
        // class not being present, shows a toast and cancels. The input path extra is null when no
        // temp file could be made.
        runCatching {
            val intent = Intent()
                .setClassName(this, WATERMARK_CAMERA_CLASS)
                .putExtra(WATERMARK_CAMERA_INPUT_PATH_KEY, createCameraTempFile()?.absolutePath)
            launched = true
            cameraLauncher.launch(intent)
        }.onFailure {
            Toast.makeText(this, "拍照功能不可用", Toast.LENGTH_SHORT).show()
            finishCanceled()
        }
    }

    private fun dispatchAlbumResult(result: ActivityResult) {
        val imageList = result.data?.run { com.daltato.picture_selector.getImageList(this) }
        val videoList = result.data?.run { com.daltato.picture_selector.getVideoList(this) }
        val oldCount = selectedPaths?.size ?: 0
        val merged = arrayListOf<String>().apply {
            selectedPaths?.let { addAll(it) }
            if (imageList != null) {
                addAll(imageList)
            }
            if(videoList!=null){
                addAll(videoList)
            }
        }
        // Picked images and videos are appended after the earlier paths. For example, 2 earlier
        // paths and 3 picks give 5, which is more than 2, so the merged list is returned.
        if (result.resultCode == RESULT_OK && merged.size > oldCount) {
            finishOk(merged)
        } else {
            finishCanceled()
        }
    }

    private fun dispatchCameraResult(result: ActivityResult) {
        val imagePath = result.data?.getStringExtra(WATERMARK_CAMERA_RESULT_PATH_KEY)
        val oldCount = selectedPaths?.size ?: 0
        val merged = arrayListOf<String>().apply {
            selectedPaths?.let { addAll(it) }
            if (result.resultCode == RESULT_OK) {
                // A camera path is kept only when the result is OK, the path is non-empty and the
                // file exists.
                if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
                    add(imagePath)
                }
            }
        }
        // No result code check is needed here, since the list grows only on RESULT_OK.
        if (merged.size > oldCount) {
            finishOk(merged)
        } else {
            finishCanceled()
        }
    }

    private fun createCameraTempFile(): File? {
        return runCatching {
            val dir = FileDirUtils.getImageDir("Camera")
            // This return exits createCameraTempFile with null when the directory cannot be made;
            // any exception thrown inside also gives null through getOrNull.
            if (!FileManagerUtils.mkdirs(dir)) {
                return null
            }
            File.createTempFile("IMG_", ".jpg", File(dir))
        }.getOrNull()
    }

    private fun finishOk(paths: ArrayList<String>) {
        // The result holds the earlier paths plus the new ones, under the select_result key.
        setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT_KEY, paths))
        finish()
    }

    private fun finishCanceled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val EXTRA_RESULT_KEY = "select_result"
        private const val EXTRA_SELECTED = "jz_proxy_selected"
        private const val EXTRA_MAX_NUMBER = "jz_proxy_max_number"
        private const val EXTRA_SHOW_SHEET = "jz_proxy_show_sheet"
        private const val KEY_LAUNCHED = "jz_proxy_launched"
        private const val WATERMARK_CAMERA_INPUT_PATH_KEY = "STRING"
        private const val WATERMARK_CAMERA_RESULT_PATH_KEY = "WATERMARK_CAMERA_REQUEST_PATH"
        private const val WATERMARK_CAMERA_CLASS =
            "com.jigongjia.library_watermark_camera.activity.WatermarkCameraActivity"

        @JvmStatic
        fun startForResult(
            activity: Activity,
            requestCode: Int,
            maxNumber: Int,
            selected: ArrayList<String>?,
            showSheet: Boolean
        ) {
            val intent = Intent(activity, JzImageProxyActivity::class.java)
                .putExtra(EXTRA_MAX_NUMBER, maxNumber)
                .putExtra(EXTRA_SELECTED, selected)
                .putExtra(EXTRA_SHOW_SHEET, showSheet)
            // The result comes back to the caller's onActivityResult with the given requestCode.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
