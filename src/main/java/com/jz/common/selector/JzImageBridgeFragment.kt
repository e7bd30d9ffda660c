/*
 * Hosts a UI-less fragment that starts the photo album or a camera and hands the result back in
 * one of two ways. The older entry point, launchSheetThenPick, remembers a request code and
 * earlier paths, then passes a merged path list to the host Activity's own onActivityResult
 * through reflection. The newer entry points, launchAlbumWithCallback and launchSheetWithCallback,
 * store one pending ActivityResultCallback and answer it with parcelable media under
 * SELECT_MEDIAS_KEY, or with RESULT_CANCELED. Four launchers are registered in onCreate, one per
 * source and style, and each result method reads and then clears the state its starter set. That
 * state is saved in the instance bundle, except the pending callback.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jz.basic.tools.file.FileDirUtils
import com.jz.basic.tools.file.FileManagerUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.daltato.picture_selector.getImageList
import com.daltato.picture_selector.getVideoList
import com.daltato.picture_selector.openAlbum
import java.io.File

/**
 * 无界面桥接 Fragment：在宿主 Activity 上注册 ActivityResultLauncher，
 * 将选图/拍照结果转发给宿主 onActivityResult 或回调给调用方。
 */
class JzImageBridgeFragment : Fragment() {

    companion object {
        /**
         * attach looks the fragment up by this tag, so an activity reuses one bridge rather than
         * stacking copies.
         */
        private const val TAG = "JzImageBridgeFragment"
        /**
         * Key under which the host reads the merged path list in the older flow.
         */
        private const val EXTRA_RESULT_KEY = "select_result"
        /**
         * Extra the watermark camera activity is read from for the path of the photo it took.
         */
        private const val WATERMARK_CAMERA_RESULT_PATH_KEY = "WATERMARK_CAMERA_REQUEST_PATH"
        private const val WATERMARK_CAMERA_CLASS =
            "com.jigongjia.library_watermark_camera.activity.WatermarkCameraActivity"
        private const val SELECT_MEDIAS_KEY = "selectedMedias"
        private const val KEY_FORWARD_REQUEST_CODE = "jz_bridge_forward_req_code"
        private const val KEY_PREVIOUSLY_SELECTED = "jz_bridge_previously_selected"
        private const val KEY_PENDING_CAMERA_TEMP_FILE = "jz_bridge_pending_camera_temp_file"

        /**
         * 将桥接 Fragment attach 到宿主 Activity，已存在则直接复用。
         */
        @JvmStatic
        fun attach(activity: FragmentActivity): JzImageBridgeFragment? {
            // Returns null for a dying activity, and also when the add transaction throws, so Java
            // callers must null-check.
            if (activity.isFinishing || activity.isDestroyed) return null
            val fm = activity.supportFragmentManager
            val existing = fm.findFragmentByTag(TAG) as? JzImageBridgeFragment
            if (existing != null) return existing
            val created = JzImageBridgeFragment()
            return try {
                // The add commits synchronously, so onCreate has run and the launchers exist
                // before the caller gets the fragment back; allowing state loss lets this work
                // after the host has saved state.
                fm.beginTransaction().add(created, TAG).commitNowAllowingStateLoss()
                created
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * All four launchers are lateinit, so every starter checks isInitialized to skip calls made
     * before onCreate.
     */
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraCallbackLauncher: ActivityResultLauncher<Intent>
    private lateinit var albumCallbackLauncher: ActivityResultLauncher<Intent>

    // ===== 旧 API 状态 =====
    private var forwardRequestCode: Int = 0
    /**
     * Paths chosen before this pick; they are placed first in the forwarded list and cleared once
     * a result is sent.
     */
    private var previouslySelected: ArrayList<String>? = null

    // ===== 新 API 状态 =====
    private var pendingCallback: ActivityResultCallback<ActivityResult>? = null
    /**
     * Empty file the system camera writes into; it is set just before launch and read in
     * dispatchCameraToCallback.
     */
    private var pendingCameraTempFile: File? = null

    /**
     * Restores the older flow's state and the camera file first, then registers the launchers;
     * registration must happen here, before the fragment starts, as AndroidX requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { b ->
            forwardRequestCode = b.getInt(KEY_FORWARD_REQUEST_CODE, 0)
            previouslySelected = b.getStringArrayList(KEY_PREVIOUSLY_SELECTED)
            pendingCameraTempFile = b.getString(KEY_PENDING_CAMERA_TEMP_FILE)?.let { File(it) }
        }
        // 旧 API：相册 → 转发给宿主 onActivityResult
        albumLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> dispatchBackToHost(result) }
        // 旧 API：相机 → 转发给宿主 onActivityResult
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> dispatchCameraToHost(result) }

        // 新 API：相册 → 回调给调用方
        albumCallbackLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> dispatchToCallback(result) }
        // 新 API：相机 → 回调给调用方
        cameraCallbackLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> dispatchCameraToCallback(result) }
    }

    /**
     * pendingCallback is not saved, so after recreation it is null and both callback dispatchers
     * return at once.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_FORWARD_REQUEST_CODE, forwardRequestCode)
        previouslySelected?.let { outState.putStringArrayList(KEY_PREVIOUSLY_SELECTED, it) }
        pendingCameraTempFile?.let { outState.putString(KEY_PENDING_CAMERA_TEMP_FILE, it.absolutePath) }
    }

    /**
     * 弹出选择面板 → 选相册or拍照（showSheet 为 false 时直接打开相册）。
     * 选完后将路径列表（含之前已选）转发给宿主 onActivityResult(requestCode, resultCode, data)。
     */
    @JvmOverloads
    fun launchSheetThenPick(
        requestCode: Int,
        maxNumber: Int,
        previouslySelected: ArrayList<String>? = null,
        showSheet: Boolean = true
    ) {
        // Stored before the activity checks, so an early return leaves these values set.
        forwardRequestCode = requestCode
        this.previouslySelected = previouslySelected
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (!::albumLauncher.isInitialized) return

        // Example: maxNumber 9 with 3 earlier paths gives 6; with 9 or more earlier paths it is 0
        // or less, so only a toast shows.
        val remainingNumber = maxNumber - (previouslySelected?.size ?: 0)
        if (remainingNumber <= 0) {
            Toast.makeText(activity, "最多只能选择${maxNumber}张图片", Toast.LENGTH_SHORT).show()
            this.previouslySelected = null
            return
        }

        // Skips the sheet and goes straight to the album with the same remaining count.
        if (!showSheet) {
            launchAlbum(remainingNumber)
            return
        }
        JzImagePickerLauncher.show(
            activity,
            object : JzImagePickerLauncher.Listener {
                override fun onPickAlbum() = launchAlbum(remainingNumber)
                override fun onPickCamera() = launchCamera()
                override fun onCancel() {}
            }
        )
    }

    /**
     * Passes albumLauncher, so the picked list comes back to dispatchBackToHost; videos are set to
     * zero here.
     */
    private fun launchAlbum(remainingNumber: Int) {
        val activity = activity ?: return
        activity.openAlbum(
            albumLauncher,
            maxImageNum = remainingNumber,
            maxVideoNum = 0
        )
    }

    private fun launchCamera() {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (!::cameraLauncher.isInitialized) return
        try {
            // Starts the camera activity by class name; if it cannot be started, the catch shows a
            // toast and drops the earlier paths.
            val intent = Intent().setClassName(activity, WATERMARK_CAMERA_CLASS)
            cameraLauncher.launch(intent)
        } catch (t: Throwable) {
            Toast.makeText(activity, "拍照功能不可用", Toast.LENGTH_SHORT).show()
            previouslySelected = null
        }
    }

    /**
     * 转发水印相机结果（旧 API）：WATERMARK_CAMERA_REQUEST_PATH + previouslySelected → 宿主。
     */
    private fun dispatchCameraToHost(result: ActivityResult) {
        // Earlier paths come first, and the new photo is added only when the result is OK and the
        // file exists on disk.
        val activity = activity ?: return
        val imagePath = result.data?.getStringExtra(WATERMARK_CAMERA_RESULT_PATH_KEY)
        val imagePaths = ArrayList<String>().also { lst ->
            previouslySelected?.let { lst.addAll(it) }
            if (result.resultCode == Activity.RESULT_OK && !imagePath.isNullOrEmpty() && File(imagePath).exists()) {
                lst.add(imagePath)
            }
        }
        val selectedImageCount = previouslySelected?.size ?: 0
        previouslySelected = null

        // The first test holds only when a photo was added, which already needs RESULT_OK, so the
        // host is called only on RESULT_OK. Example: 2 earlier paths and a saved photo forward 3
        // paths; a cancel forwards nothing.
        if (imagePaths.size > selectedImageCount || result.resultCode == Activity.RESULT_OK) {
            val data = Intent().putStringArrayListExtra(EXTRA_RESULT_KEY, imagePaths)
            invokeHostOnActivityResult(activity, forwardRequestCode, Activity.RESULT_OK, data)
        }
    }

    // ==================== 新 API：launchAlbumWithCallback / launchSheetWithCallback ====================

    /**
     * 新 API：调起相册，选完回调给调用方。
     */
    @JvmOverloads
    fun launchAlbumWithCallback(
        maxImageNum: Int,
        callback: ActivityResultCallback<ActivityResult>,
        maxVideoNum: Int = 0
    ) {
        // Every early exit answers the callback with RESULT_CANCELED at once, so the caller always
        // hears back. No permission is asked on this path.
        val activity = activity
        if (activity == null) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        if (!::albumCallbackLauncher.isInitialized) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        // Negative limits become 0; for example (-2, 0) gives 0 and 0, which is reported as a
        // cancel.
        val imgNum = maxImageNum.coerceAtLeast(0)
        val vidNum = maxVideoNum.coerceAtLeast(0)
        if (imgNum <= 0 && vidNum <= 0) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }

        // Saved before launch; dispatchToCallback takes it and clears it, and it is overwritten if
        // another launch starts first.
        pendingCallback = callback
        activity.openAlbum(
            albumCallbackLauncher,
            maxImageNum = imgNum,
            maxVideoNum = vidNum
        )
    }

    /**
     * 新 API：弹出选择面板 → 相册/拍照选择 → 实际调起 → 回调给调用方。
     */
    fun launchSheetWithCallback(
        maxNumber: Int,
        callback: ActivityResultCallback<ActivityResult>
    ) {
        val activity = activity
        if (activity == null) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        if (!::albumCallbackLauncher.isInitialized || !::cameraCallbackLauncher.isInitialized) {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }
        // maxNumber is taken as the count still free, not reduced by any earlier list, and 0 or
        // less is a cancel with a toast.
        if (maxNumber <= 0) {
            Toast.makeText(activity, "已达图片数量上限", Toast.LENGTH_SHORT).show()
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            return
        }

        val remainingNumber = maxNumber
        // Set before the sheet shows. Picking album or camera leaves it for their dispatchers,
        // while dismissing clears it without calling it.
        pendingCallback = callback

        JzImagePickerLauncher.show(
            activity,
            object : JzImagePickerLauncher.Listener {
                override fun onPickAlbum() = launchAlbumForCallback(remainingNumber)
                override fun onPickCamera() = launchSystemCameraForCallback()
                override fun onCancel() {
                    pendingCallback = null
                }
            }
        )
    }

    /** 新 API 内部：调起相册，选完回调给调用方。含权限申请。 */
    private fun launchAlbumForCallback(maxImageNum: Int) {
        val activity = activity ?: return
        val albumPermissionInfo = XPermissionUtils.getInstance().getAlbumInfo()

        // Re-checks the activity, because the permission answer can arrive after it started
        // finishing.
        fun open() {
            if (activity.isFinishing || activity.isDestroyed) return
            activity.openAlbum(
                albumCallbackLauncher,
                maxImageNum = maxImageNum.coerceAtLeast(1),
                maxVideoNum = 0
            )
        }

        // A denial answers the pending callback with a cancel and clears the stored state.
        XPermissionUtils.getInstance().getPermission(
            activity,
            object : PermissionResultListener {
                override fun GrantedPermission() = open()
                override fun DeniedPermission() {
                    cancelPendingCallbackWithCancel()
                }
            },
            albumPermissionInfo,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /** 新 API 内部：实际调起系统相机，拍完回调给调用方。含权限申请。 */
    private fun launchSystemCameraForCallback() {
        val activity = activity
        if (activity == null) return
        if (activity.isFinishing || activity.isDestroyed) {
            cancelPendingCallbackWithCancel()
            return
        }
        val cameraPermissionInfo = XPermissionUtils.getInstance().getCameraInfo(activity)

        fun open() = startSystemCameraNow(activity)

        // Asks for CAMERA first; only a grant reaches startSystemCameraNow, and a denial cancels
        // the pending callback.
        XPermissionUtils.getInstance().getPermission(
            activity,
            object : PermissionResultListener {
                override fun GrantedPermission() = open()
                override fun DeniedPermission() {
                    cancelPendingCallbackWithCancel()
                }
            },
            cameraPermissionInfo,
            Manifest.permission.CAMERA
        )
    }

    /** 启动系统相机并处理临时文件（新 API 用）。 */
    private fun startSystemCameraNow(activity: FragmentActivity) {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no app to handle image capture, the callback is cancelled rather than launching
            // into an exception.
            if (takePictureIntent.resolveActivity(activity.packageManager) == null) {
                cancelPendingCallbackWithCancel()
                return
            }
            // The photo goes into a Camera folder under the image directory; a failed mkdirs
            // cancels the callback.
            val dir = FileDirUtils.getImageDir("Camera")
            if (!FileManagerUtils.mkdirs(dir)) {
                cancelPendingCallbackWithCancel()
                return
            }
            // createTempFile makes an empty file right away, which is why dispatchCameraToCallback
            // also checks its length.
            val imageFile = File.createTempFile("IMG_", ".jpg", File(dir))
            // The authority string must match a FileProvider declared for this package, or
            // getUriForFile throws and the catch cancels.
            val photoUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileProvider",
                imageFile
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // Set before launch, so it is in place, and saved with the state, when the camera
            // returns.
            pendingCameraTempFile = imageFile
            cameraCallbackLauncher.launch(takePictureIntent)
        } catch (t: Throwable) {
            t.printStackTrace()
            cancelPendingCallbackWithCancel()
        }
    }

    /**
     * Sends one cancel and clears both fields, so a later result finds no callback and does
     * nothing.
     */
    private fun cancelPendingCallbackWithCancel() {
        pendingCallback?.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        pendingCallback = null
        pendingCameraTempFile = null
    }

    /** 新 API：系统相机拍完回调。临时文件非空时作为结果回调给调用方，否则回调取消。 */
    private fun dispatchCameraToCallback(result: ActivityResult) {
        // Callback and file are both taken and cleared first, so each camera result is delivered
        // at most once.
        val callback = pendingCallback ?: return
        pendingCallback = null
        val pendingFile = pendingCameraTempFile
        pendingCameraTempFile = null

        // Success needs RESULT_OK and a non-empty file; an OK result whose file is still 0 bytes
        // is reported as a cancel.
        if (result.resultCode == Activity.RESULT_OK && pendingFile != null && pendingFile.exists()
            && pendingFile.length() != 0L
        ) {
            val localMedia = LocalMediaMapper.fromImagePath(pendingFile.absolutePath)
            val intent = Intent().putParcelableArrayListExtra(
                SELECT_MEDIAS_KEY,
                arrayListOf(localMedia)
            )
            callback.onActivityResult(ActivityResult(Activity.RESULT_OK, intent))
        } else {
            callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        }
    }

    /** 新 API：相册选完回调给调用方。 */
    private fun dispatchToCallback(result: ActivityResult) {
        // Images and videos from the picker result are mapped together; a missing data intent
        // gives null lists to the mapper.
        val callback = pendingCallback ?: return
        pendingCallback = null
        val localMedias = LocalMediaMapper.fromPicturePaths(
            result.data?.getImageList(),
            result.data?.getVideoList()
        )
        // An empty selection is reported as RESULT_CANCELED, yet the intent with the empty list is
        // still attached.
        val code = if (localMedias.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK
        val intent = Intent().putParcelableArrayListExtra(
            SELECT_MEDIAS_KEY,
            ArrayList(localMedias)
        )
        callback.onActivityResult(ActivityResult(code, intent))
    }

    // ==================== 旧 API：dispatchBackToHost ====================

    /**
     * 旧 API：相册选完 → 转发给宿主 onActivityResult。
     */
    private fun dispatchBackToHost(result: ActivityResult) {
        // Unlike the camera path, the picker's own result code is forwarded, so even a cancel
        // reaches the host with the earlier paths.
        val activity = activity ?: return
        val imageList = result.data?.getImageList()
        val videoList = result.data?.getVideoList()
        // Order is earlier paths, then images, then videos. Example: ["a","b"] plus one picked
        // image gives three paths.
        val imagePaths = ArrayList<String>().also { lst ->
            previouslySelected?.let { lst.addAll(it) }
            imageList?.let { lst.addAll(it) }
            videoList?.let { lst.addAll(it) }
        }
        previouslySelected = null
        val data = Intent().putStringArrayListExtra(EXTRA_RESULT_KEY, imagePaths)
        invokeHostOnActivityResult(activity, forwardRequestCode, result.resultCode, data)
    }

    /**
     * 调用 Activity 的 protected onActivityResult(int, int, Intent)。
     */
    private fun invokeHostOnActivityResult(
        activity: FragmentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent
    ) {
        try {
            // onActivityResult is protected on Activity, so it is found through reflection and
            // made accessible before the call.
            val m = Activity::class.java.getDeclaredMethod(
                "onActivityResult",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Intent::class.java
            )
            m.isAccessible = true
            // invoke dispatches virtually, so the host's own override of onActivityResult is the
            // one that runs.
            m.invoke(activity, requestCode, resultCode, data)
        } catch (e: Exception) {
            // Any reflection failure is only printed, and the host then gets no result.
            e.printStackTrace()
        }
    }
}
