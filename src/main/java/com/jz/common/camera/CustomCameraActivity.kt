package com.jz.common.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.common.selector.TakePhotoHelper
import java.io.File

/**
 * The app's camera page (the H5 function takePhotos): takes one picture with the phone's camera and
 * hands its path back (RESULT_OK, the list "select_result"); without a picture it closes with
 * nothing.
 */
@Route(path = "/custom/camera")
open class CustomCameraActivity : AppCompatActivity() {

    private var pictureFile: File? = null

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = pictureFile
        if (result.resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            setResult(Activity.RESULT_OK, resultOf(file))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            pictureFile = savedInstanceState.getString(KEY_PICTURE_FILE)?.let { File(it) }
            return
        }
        TakePhotoHelper.takePhoto(this) { cameraIntent, file ->
            pictureFile = file
            cameraLauncher.launch(cameraIntent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pictureFile?.let { outState.putString(KEY_PICTURE_FILE, it.absolutePath) }
    }

    /** The answer for the caller, for the picture [file]. */
    protected open fun resultOf(file: File): Intent =
        Intent().putStringArrayListExtra(EXTRA_RESULT, arrayListOf(file.absolutePath))

    companion object {
        const val EXTRA_RESULT = "select_result"
        private const val KEY_PICTURE_FILE = "picture_file"
    }
}

/**
 * The watermark camera (the H5 function takePictures, type 3): the camera page whose picture is
 * kept at the path the caller gives ("STRING", else where the camera wrote it) and handed back
 * under "WATERMARK_CAMERA_REQUEST_PATH".
 */
@Route(path = "/watermark/camera")
class WatermarkCameraActivity : CustomCameraActivity() {

    override fun resultOf(file: File): Intent {
        val path = intent.getStringExtra("STRING")
        val kept = if (path.isNullOrEmpty()) file else file.copyTo(File(path), overwrite = true)
        return Intent().putExtra("WATERMARK_CAMERA_REQUEST_PATH", kept.absolutePath)
    }
}
