package com.daltato.picture_selector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import java.io.File

/**
 * The crop step. The selector's crop screen (uCrop) is not served here, so the chosen image is
 * handed on uncropped: it is copied to the destination the selector asked for and returned as the
 * crop result.
 */
class ImageFileCropEngine : CropFileEngine {

    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>?, requestCode: Int) {
        val context = fragment.context ?: return
        val result = Intent()
        try {
            val dest = destinationUri.path?.let { File(it) }
            context.contentResolver.openInputStream(srcUri)?.use { input ->
                if (dest != null) {
                    dest.parentFile?.mkdirs()
                    dest.outputStream().use { input.copyTo(it) }
                }
            }
            result.putExtra(OUTPUT, destinationUri)
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, result)
        } catch (e: Exception) {
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, result)
        }
    }

    private companion object {
        /** The extra the selector reads the crop output from (Crop.getOutput). */
        const val OUTPUT = "output"
    }
}
