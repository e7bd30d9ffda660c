/*
 * Handles the older poster action. With non-empty data and an activity present, type 0 decodes the
 * base64 pic into a bitmap and saves it to the album, showing a success or failure toast. Other
 * types do nothing.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.tools.BitmapUtils
import com.jz.basic.tools.PhotoUtils
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast
import org.json.JSONObject

@Deprecated("680废弃")
class SharePosterByPopJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (!data.isNullOrEmpty() && activity != null) {
            try {
                val dataJson = JSONObject(data)
                // optInt returns 0 when type is missing, so a payload without it is also saved.
                val type = dataJson.optInt("type")
                if (type == 0) {
                    val bitmap = BitmapUtils.string2Bitmap(dataJson.optString("pic"))
                    PhotoUtils.savePhoto(activity, bitmap) { isSuccess ->
                        if (isSuccess) {
                            JgjCommonToast.instance().showLongToast(activity, "已保存到手机相册", 1)
                        } else {
                            JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
                        }
                    }
                }
            } catch (e: Exception) {
                JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
            }
        }
    }
}
