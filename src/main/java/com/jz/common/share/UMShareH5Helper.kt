/*
 * Shares content to WeChat from a JSON string. share parses the string into a ShareBean and
 * downloads the bean's image as a bitmap. It then shows the compliance prompt for the share scene,
 * and on confirmation shareToWeChat picks a mini-program, webpage or image message. Each builder
 * creates a WeChat API instance, attaches a compressed thumbnail of the downloaded bitmap and
 * sends a SendMessageToWX request. The activity set through with is read by every step, and
 * results are observed on the SHARE_RESULT data bus key only when that activity is a
 * LifecycleOwner.
 */
package com.jz.common.share

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.json.JsonProxy
import com.jz.basic.listener.BitMapResultListener
import com.jz.basic.listener.UrlConvertBitmapUtil
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class UMShareH5Helper {
    /**
     * Every builder and the observer read this, and each returns early while it is null.
     */
    private var activity: Activity? = null
    fun with(activity: Activity?): UMShareH5Helper {
        this.activity = activity
        return this
    }

    /**
     * data is the JSON of a ShareBean. shareType here is the target scene, while the bean's own
     * shareType field picks the message kind.
     */
    fun share(data: String?, shareType: Int, shareResultCallback: (String) -> Unit) {
        val wxApi = WXAPIConfig.getWXAPI()
        //判断app是否安装
        if (!(wxApi?.isWXAppInstalled ?: false)) {
            JgjCommonToast.instance().showShortToast(activity, "请先安装微信应用", -3)
            return
        }
        if (activity == null) return
        val shareBean = JsonProxy.instance().fromJson(data, ShareBean::class.java)

        //下载图片转成bitmap
        UrlConvertBitmapUtil.getShareBitmap(null, shareBean.imgUrl, null, activity!!, object : BitMapResultListener {
            // The send waits for the bitmap because every message kind builds its thumbnail from
            // it. The compliance prompt's confirm action then starts the actual send.
            override fun onBitmapReady(bitmap: Bitmap) {
                shareBean.imageBitMap = bitmap
                activity?.let {
                    ComplianceAlertConfig.showIfNeeded(
                        it,
                        ComplianceAlertConfig.Scene.SHARE,
                        onConfirm = {
                            shareToWeChat(shareBean, shareType, shareResultCallback)
                        }
                    )
                }
            }

            // On download failure only the error message is toasted, and no share or result
            // observation happens.
            override fun onBitmapError(error: Exception) {
                JgjCommonToast.instance().showShortToast(activity, error.message.toString(), -2)
            }
        })
    }

    private fun shareToWeChat(shareBean: ShareBean, shareType: Int, shareResultCallback: (String) -> Unit) {
        // Types 1, 2 and 3 map to mini program, webpage and image. Any other value infers the kind
        // from which fields are filled. For example, type 0 with appId and path set sends a mini
        // program even if url is also set.
        if (shareBean.shareType == 1) {
            shareMiniProgram(shareBean, shareType)
        } else if (shareBean.shareType == 2) {
            shareUrl(shareBean, shareType)
        } else if (shareBean.shareType == 3) {
            shareImage(shareBean, shareType)
        } else {
            // Each fallback branch returns through the observer call, so the final call below does
            // not register it a second time.
            if (!shareBean.appId.isNullOrEmpty() && !shareBean.path.isNullOrEmpty()) {
                shareMiniProgram(shareBean, shareType)
                return observeShareResult(shareResultCallback)
            }
            if (!shareBean.url.isNullOrEmpty()) {
                shareUrl(shareBean, shareType)
                return observeShareResult(shareResultCallback)
            }
            if (!shareBean.imgUrl.isNullOrEmpty()) {
                shareImage(shareBean, shareType)
                return observeShareResult(shareResultCallback)
            }
            // When no field is usable, this toast is shown, but the result observer below is still
            // registered.
            JgjCommonToast.instance().showShortToast(activity, "参数错误", -2)
        }
        observeShareResult(shareResultCallback) // 监听分享结果
    }

    /**
     * 图片
     */
    private fun shareImage(shareBean: ShareBean?, scene: Int) {
        if (activity == null || shareBean == null) return
        val wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        val img = WXImageObject(shareBean.imageBitMap)
        val msg = WXMediaMessage()
        msg.mediaObject = img
        msg.thumbData = UrlConvertBitmapUtil.compressBitmap(shareBean.imageBitMap)
        // The bitmap is recycled only after the image object and the thumbnail have both been
        // built from it.
        shareBean.imageBitMap.recycle()
        val req = SendMessageToWX.Req()
        req.transaction = "img"
        req.message = msg
        // Only SHARE_TO_WECHAT_FRIENDS (1) goes to a chat. The value 2, or any other, goes to the
        // timeline scene.
        req.scene = if ((scene == SHARE_TO_WECHAT_FRIENDS)) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }

    /**
     * 链接
     */
    private fun shareUrl(shareBean: ShareBean?, scene: Int) {
        if (activity == null || shareBean == null) return
        val wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        val web = WXWebpageObject()
        web.webpageUrl = shareBean.url
        val msg = WXMediaMessage(web)
        msg.title = shareBean.title
        msg.description = shareBean.describe
        msg.thumbData = UrlConvertBitmapUtil.compressBitmap(shareBean.imageBitMap)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        req.scene = if ((scene == SHARE_TO_WECHAT_FRIENDS)) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }

    /**
     * 小程序
     */
    private fun shareMiniProgram(shareBean: ShareBean?, scene: Int) {
        if (activity == null || shareBean == null) return
        val wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        //应用数据
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = shareBean.url ?: ""
        miniProgramObj.miniprogramType = 0 //正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = shareBean.appId ?: "" //小程序原始id
        miniProgramObj.path = shareBean.path ?: "" //小程序页面路径

        //构造消息对象
        val mMediaMessage = WXMediaMessage(miniProgramObj).apply {
            title = shareBean.title ?: "" //小程序消息title
            description = shareBean.describe ?: "" //小程序消息desc
            thumbData = UrlConvertBitmapUtil.compressBitmap(shareBean.imageBitMap)
        }

        //构造req
        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = mMediaMessage
        // The scene argument is ignored here, so mini programs always go to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession // 只分享到会话
        wxApi.sendReq(req)
    }

    // 监听分享结果
    private fun observeShareResult(shareResultCallback: (String) -> Unit) {
        // Without a lifecycle owner, no observer is registered, so shareResultCallback is never
        // invoked.
        if (activity !is LifecycleOwner) return
        JgjDataBus.instance().with<String>(SHARE_RESULT).observeIn(activity as LifecycleOwner) {
            shareResultCallback(it)
        }
    }

    companion object {
        /**
         * This is the data bus key on which the share result string is observed.
         */
        const val SHARE_RESULT = "share_result"
        const val SHARE_TO_WECHAT_FRIENDS = 1
        /**
         * Any scene other than SHARE_TO_WECHAT_FRIENDS, this one included, selects the timeline in
         * shareImage and shareUrl.
         */
        const val SHARE_TO_WECHAT_FRIENDS_CIRCLE = 2
    }
}
