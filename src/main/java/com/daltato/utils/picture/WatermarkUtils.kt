/*
 * Handles the result returned from the watermark camera screen by compressing the captured image.
 */
package com.daltato.utils.picture

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException

object WatermarkUtils {

    const val REQUEST_WATER_CAMERA = 10010

    /**
     * 处理相机拍照回来后的图片路径操作
     */
    @Throws(IOException::class)
    fun  getWaterCameraCompressImage(context: AppCompatActivity?, requestCode: Int, resultCode: Int, data: Intent?, success:((ArrayList<String>)->Unit) = {}) {
        if (context == null){
            return
        }
        // Results for other request codes, and cancelled results, are ignored without calling
        // success.
        if (requestCode != REQUEST_WATER_CAMERA || resultCode != Activity.RESULT_OK) {
            return
        }
        val imgPath = data?.getStringExtra("WT_WATERMARK_REQUEST_INFO")
        // The single compressed path is wrapped in a list before it is passed to success; the path
        // read from the intent may be null.
        ImageCompressUtils.compress(context, path = imgPath, onSuccess = {
            success.invoke(arrayListOf(it))
        })
    }
}
