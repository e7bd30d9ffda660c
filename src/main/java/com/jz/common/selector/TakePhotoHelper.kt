/*
 * Opens the system camera with a temporary output file and passes the saved path to one listener,
 * optionally after a crop in ImageEditorActivity. The temp file, both launchers and the listener
 * are global state in this object, so only one capture flow can run at a time. The launchers must
 * be registered first, then the listener set, and then openSystemCamera called. Camera results go
 * to the take launcher, whose callback either starts the crop launcher or reports straight to the
 * listener.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.jz.album.activity.ImageEditorActivity
import com.jz.album.entity.ImageParam
import com.jz.basic.tools.file.FileDirUtils
import com.jz.basic.tools.file.FileManagerUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.io.File
import java.io.IOException
import java.io.Serializable

/**
 * 拍照、裁剪助手工具类
 * 通过 registerForActivityResult() 注册 ActivityResultLauncher，
 * 然后通过 setOnTakePictureResultListener() 设置结果回调。
 */
object TakePhotoHelper {

    /**
     * Set only inside openSystemCamera's callback and read when the camera returns, because the
     * camera writes the image here rather than into the result intent.
     */
    internal var mImgTempFile: File? = null

    internal var mTakePicturesResultLauncher: ActivityResultLauncher<Intent>? = null

    private var mCropPicturesResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Receives the result code and a path, which is empty whenever the result is not RESULT_OK or
     * no file exists.
     */
    private var mTakePictureResultListener: OnTakePictureResultListener? = null

    fun interface OnTakePictureResultListener {
        fun onResult(resultCode: Int, imgPath: String)
    }

    /**
     * 设置拍照结果监听者
     */
    fun setOnTakePictureResultListener(resultListener: OnTakePictureResultListener?) {
        mTakePictureResultListener = resultListener
    }

    /**
     * 注册裁剪 ActivityResult
     */
    @JvmStatic
    fun registerCropForActivityResult(fragment: Fragment) {
        mCropPicturesResultLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val imgPath = if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without the extra still reports an empty path.
                result.data?.getStringExtra("imageEditorReturnPath") ?: ""
            } else ""
            mTakePictureResultListener?.onResult(result.resultCode, imgPath)
        }
    }

    /**
     * 注册拍照 ActivityResult
     *
     * @param crop true：拍照后进行裁剪并返回裁剪结果；false：直接返回拍照结果
     */
    @JvmStatic
    fun registerForActivityResult(fragment: Fragment, crop: Boolean) {
        // AndroidX requires this to be called before the fragment reaches STARTED; a later call
        // throws IllegalStateException.
        mTakePicturesResultLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val oldImgPath = if (result.resultCode == Activity.RESULT_OK) {
                val file = mImgTempFile
                if (file != null && file.exists()) file.absolutePath else ""
            } else ""
            // Example: with RESULT_OK, an existing file and crop true, the listener is not called
            // now and hears only the crop result later. If the crop launcher was never registered,
            // the raw photo path is reported instead.
            if (crop && oldImgPath.isNotEmpty() && mCropPicturesResultLauncher != null) {
                cropPicture(fragment, oldImgPath)
            } else {
                mTakePictureResultListener?.onResult(result.resultCode, oldImgPath)
            }
        }
        // The captured launcher lets ON_DESTROY from an older fragment leave state alone once a
        // newer registration has replaced it, using the identity check below.
        val launcher = mTakePicturesResultLauncher
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && mTakePicturesResultLauncher === launcher) {
                mTakePicturesResultLauncher = null
                mCropPicturesResultLauncher = null
                // The listener is cleared too, so it must be set again after re-registering.
                mTakePictureResultListener = null
            }
        })
    }

    /**
     * 注册 ActivityResult（Activity 版本）
     */
    @JvmStatic
    fun registerForActivityResult(activity: FragmentActivity) {
        // This variant has no crop step and no ON_DESTROY cleanup, so its state stays until
        // overwritten.
        mTakePicturesResultLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val imgPath = if (result.resultCode == Activity.RESULT_OK) {
                val file = mImgTempFile
                if (file != null && file.exists()) file.absolutePath else ""
            } else ""
            mTakePictureResultListener?.onResult(result.resultCode, imgPath)
        }
    }

    private fun cropPicture(fragment: Fragment, path: String) {
        val intent = Intent(fragment.activity, ImageEditorActivity::class.java)
        val param = ImageParam().apply {
            editorImagePath = path
            editorFunction = 1
            cropShape = 0
            cropRectX = 400f
            cropRectY = 400f
        }
        // The editor gets the photo under "imageParam", and its path comes back under
        // "imageEditorReturnPath" in the crop callback.
        intent.putExtra("imageParam", param as Serializable)
        mCropPicturesResultLauncher?.launch(intent)
    }

    /**
     * 启动系统相机
     */
    @JvmStatic
    fun openSystemCamera(activity: Activity) {
        // The reset keeps a denied permission or a failed file creation from leaving an earlier
        // photo path to be reported.
        mImgTempFile = null
        takePhoto(activity) { intent, file ->
            // 记录临时文件，拍照返回后从中读取结果图片
            mImgTempFile = file
            // With no launcher registered, nothing launches, although the temp file has already
            // been created.
            mTakePicturesResultLauncher?.launch(intent)
        }
    }

    /**
     * 拍照调用：获取相机权限后创建临时图片文件，并将其设置为系统相机的输出
     *
     * @param callback 回调函数，返回相机意图和图片文件
     */
    @JvmStatic
    fun takePhoto(activity: Activity, callback: (Intent, File) -> Unit) {
        val des = XPermissionUtils.getInstance().getCameraInfo(activity)
        XPermissionUtils.getInstance().getPermission(
            activity,
            object : PermissionResultListener {
                override fun GrantedPermission() {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        try {
                            val photoPath = FileDirUtils.getImageDir("Camera")
                            // If the directory cannot be created, only a toast is shown and the
                            // callback never runs.
                            if (FileManagerUtils.mkdirs(photoPath)) {
                                // createTempFile adds a unique part between the IMG_ prefix and
                                // the .jpg suffix, so captures do not overwrite each other.
                                val file = File.createTempFile("IMG_", ".jpg", File(photoPath))
                                // 通过 FileProvider 提供相机输出 Uri
                                val uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.packageName + ".fileProvider",
                                    file
                                )
                                // The content Uri comes from FileProvider under the authority
                                // packageName + ".fileProvider", and write permission is granted
                                // so the camera app can fill the file.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                callback(intent, file)
                            } else {
                                JgjCommonToast.instance()
                                    .showShortToast(activity, "图片错误", -2)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            JgjCommonToast.instance().showShortToast(activity, "图片错误", -2)
                        }
                    } else {
                        JgjCommonToast.instance().showShortToast(activity, "没有系统相机", -2)
                    }
                }

                // On denial nothing happens, so openSystemCamera launches nothing and mImgTempFile
                // stays null.
                override fun DeniedPermission() {}
            },
            des,
            Manifest.permission.CAMERA
        )
    }

}
