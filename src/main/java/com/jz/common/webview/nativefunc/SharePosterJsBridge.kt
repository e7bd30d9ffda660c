/*
 * Takes a base64 poster from the page and, by type, saves it to the album or shares it to WeChat
 * as an image. Type 0 saves, 1 shares to a chat session and every other value shares to the
 * timeline; a missing type reads as 0. Sharing first goes through the compliance alert for the
 * share scene, and the WeChat request is built and sent only once that is confirmed. Decode or
 * share errors end in a failure toast, and an empty pic returns with no feedback.
 */
package com.jz.common.webview.nativefunc

import android.graphics.Bitmap
import com.jz.basic.tools.BitmapUtils
import com.jz.basic.tools.PhotoUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.logE
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import org.json.JSONObject

class SharePosterJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (!data.isNullOrEmpty() && activity != null) {
            try {
                val dataJson = JSONObject(data)
                val pic = dataJson.optString("pic")
                if (pic.isNullOrEmpty()) {
                    return
                }
                // For example, a payload with type 2 falls into else and posts to the timeline.
                when (dataJson.optInt("type")) {
                    0 -> {
                        savePhoto(pic)
                    }

                    1 -> {
                        shareBase64ToWeXin(pic, SendMessageToWX.Req.WXSceneSession)
                    }

                    else -> {
                        shareBase64ToWeXin(pic, SendMessageToWX.Req.WXSceneTimeline)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun savePhoto(pic: String) {
        try {
            val bitmap = BitmapUtils.string2Bitmap(pic)
            PhotoUtils.savePhoto(activity, bitmap) { isSuccess ->
                if (isSuccess) {
                    JgjCommonToast.instance().showLongToast(activity, "已保存到手机相册", 1)
                } else {
                    JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
                }
            }

        } catch (e: Exception) {
            JgjCommonToast.instance().showLongToast(activity, "保存失败!", -2)
        }
    }

    private fun shareBase64ToWeXin(base64: String, sence: Int) {
        // Without an activity there is nothing to show the alert on, so the share is dropped
        // silently.
        val activity = activity ?: return
        // The share runs only inside onConfirm, so it waits on the compliance alert for the
        // share scene.
        ComplianceAlertConfig.showIfNeeded(context = activity, scene = ComplianceAlertConfig.Scene.SHARE, onConfirm = {
            doShareBase64ToWeXin(base64, sence)
        })
    }

    private fun doShareBase64ToWeXin(base64: String, sence: Int) {
        try {
            val bitmap = BitmapUtils.string2Bitmap(base64)
            // A null bitmap from decoding sends nothing and shows no toast.
            bitmap?.let {
                val weChatShareFactory = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
                val imageObject = WXImageObject(it)
                val msg = WXMediaMessage()
                msg.mediaObject = imageObject
                // The thumbnail is a full-width band starting a quarter of the way down, with
                // height equal to four fifths of the width. A 1000x2000 image gives rows 500 to
                // 1300. The band is cut short where it would run past the bottom edge.
                val thumbBmp = Bitmap.createBitmap(
                    it,
                    0,
                    it.height / 4,
                    it.width,
                    minOf(it.width / 5 * 4, it.height - it.height / 4)
                )
                // The thumbnail bytes are taken here, before bitmap.recycle() below frees the
                // source it was cut from.
                msg.thumbData = bmpToByteArray(thumbBmp)
                bitmap.recycle()
                val req = SendMessageToWX.Req()
                req.transaction = "img"
                req.message = msg
                // sence comes straight from handleJsBridge and is either the session scene or the
                // timeline scene.
                req.scene = sence
                weChatShareFactory.sendReq(req)
                "====weChatShareFactory====ok=${it.width},${it.height}=".logE()
            }

        } catch (e: Exception) {
            JgjCommonToast.instance().showLongToast(activity, "分享失败!", -2)
        }


    }

    /**
     * Encodes as JPEG at quality 80 with no size cap, so the thumbnail's byte size follows its
     * pixel size.
     */
    private fun bmpToByteArray(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
        return output.toByteArray()
    }



}
