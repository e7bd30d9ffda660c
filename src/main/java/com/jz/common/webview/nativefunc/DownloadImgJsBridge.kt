/*
 * Saves a remote image to the device. The JSON "fileUrl" is preloaded as a bitmap through the
 * image loader, and PhotoUtils saves it, with its boolean result picking a success or failure
 * toast. An empty payload, unparsable JSON and an empty URL all end in the same empty-path toast.
 */
package com.jz.common.webview.nativefunc

import android.graphics.Bitmap
import com.jz.basic.imageloader.BitmapRequestListener
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.PhotoUtils
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast
import org.json.JSONObject

/**
 * 图片下载
 */
class DownloadImgJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (data.isNullOrEmpty()) {
            JgjCommonToast.instance()
                .showLongToast(activity, "imgPath为空", -2)
            return
        }

        // A parse failure becomes an empty string, so it falls into the same empty-path check
        // below.
        val imgPath = try {
            JSONObject(data).optString("fileUrl")
        } catch (ex: java.lang.Exception) {
            ""
        }
        if (imgPath.isEmpty()) {
            JgjCommonToast.instance()
                .showLongToast(activity, "imgPath为空", -2)
            return
        }
        ImageLoaderProxy.instance().preloadUrl(
            activity,
            imgPath,
            object : BitmapRequestListener {
                override fun onPreloadBitmap(resource: Bitmap) {
                    // The save result arrives through a callback rather than a return value, so
                    // the toast is chosen inside it.
                    PhotoUtils.savePhoto(activity, resource) {
                        if (it) {
                            JgjCommonToast.instance()
                                .showLongToast(activity, "保存成功", 1)
                        } else {
                            JgjCommonToast.instance()
                                .showLongToast(activity, "保存失败", -2)
                        }
                    }
                }
            })

    }
}
