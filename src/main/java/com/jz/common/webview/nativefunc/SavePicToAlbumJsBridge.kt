/*
 * Decodes the base64 field of the page's JSON into a bitmap and saves it to the photo album,
 * reporting the outcome only by toast; the page's callback is never called.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.tools.BitmapUtils
import com.jz.basic.tools.PhotoUtils
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast
import org.json.JSONObject

//保存到相册
class SavePicToAlbumJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        try {
            val json = JSONObject(data)
            val bitmap = BitmapUtils.string2Bitmap(json.optString("base64"))
            PhotoUtils.savePhoto(activity, bitmap) { isSuccess ->
                if (isSuccess) {
                    JgjCommonToast.instance().showLongToast(activity, "已保存到手机相册", 1)
                } else {
                    JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
                }
            }

        } catch (e: Exception) {
            // Parsing or decoding errors show the same failure toast as a failed save.
            JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
        }
    }
}
