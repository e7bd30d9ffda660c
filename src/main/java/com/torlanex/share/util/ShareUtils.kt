/*
 * Sends content to WeChat through its open SDK, but only after the user confirms a compliance
 * prompt for the share scene. After confirmation, an image URL is chosen by scene, loaded into a
 * bitmap and stored on the share bean. The bean is then passed to one of three senders chosen by
 * shareType: web page, image or mini program. Each sender builds a WXMediaMessage with a
 * compressed thumbnail and sends a SendMessageToWX.Req tagged with its own transaction string.
 */
package com.torlanex.share.util

import android.content.Context
import android.graphics.Bitmap

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.torlanex.share.bean.ShareWechatInfo
import com.jz.basic.listener.BitMapResultListener
import com.jz.basic.listener.UrlConvertBitmapUtil
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.scaffold.extension.logE
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareUtils {

    /**
     * Values for shareType, matched in the when inside onBitmapReady; any other value still loads
     * the bitmap but sends nothing.
     */
    const val SHARE_IMAGE = 1
    const val SHARE_MINIPROGRAM = 2
    const val SHARE_URL = 3
    const val WeChatAppId = "YOUR_WECHAT_APP_ID"

    /**
     * shareMedia is a SendMessageToWX.Req scene constant and shareType is one of the SHARE_ codes;
     * nothing happens unless the prompt's onConfirm runs.
     */
    fun shareToWXApp(mActivity: FragmentActivity, mShareBean: ShareWechatInfo, shareMedia: Int, shareType: Int) {
        ComplianceAlertConfig.showIfNeeded(
            context = mActivity,
            scene = ComplianceAlertConfig.Scene.SHARE,
            onConfirm = {
                doShareToWXApp(mActivity, mShareBean, shareMedia, shareType)
            }
        )
    }

    private fun doShareToWXApp(mActivity: FragmentActivity, mShareBean: ShareWechatInfo, shareMedia: Int, shareType: Int) {
        // For the timeline scene, redirect_url is used when it is neither null nor empty,
        // otherwise icon; for example, a redirect_url of "" falls back to icon. Every other scene
        // uses icon.
        val url = when(shareMedia) {
            SendMessageToWX.Req.WXSceneTimeline -> mShareBean.redirect_url.takeIf { !it.isNullOrEmpty() } ?: mShareBean.icon
            SendMessageToWX.Req.WXSceneSession -> mShareBean.icon
            else -> mShareBean.icon
        }

        logE("=${url}===weChatShareFactory====图片=bit转换前==${Gson().toJson(mShareBean)}")
        // The result arrives through the listener, and share_pic_bitmap is overwritten before
        // dispatch so each sender reads the freshly loaded image.
        UrlConvertBitmapUtil.getShareBitmap(mShareBean.share_pic_bitmap,url,mActivity,mActivity, object : BitMapResultListener {
            override fun onBitmapReady(bitmap: Bitmap) {
                mShareBean.share_pic_bitmap = bitmap
                logE("====weChatShareFactory====bit转换成功==bit转换成功,,${shareType}===${shareMedia}")
                when (shareType) {
                    SHARE_IMAGE -> {
                        shareWXImage(mActivity,mShareBean,shareMedia)
                    }

                    SHARE_MINIPROGRAM -> {
                        shareWXMiniProgram(mActivity,mShareBean)
                    }

                    SHARE_URL -> {
                        shareWXPage(mActivity,mShareBean,shareMedia)
                    }

                }

            }

            // On failure the error is only logged and shown in a long toast, and no request
            // reaches WeChat.
            override fun onBitmapError(error: Exception) {
                logE("=${url}===weChatShareFactory====图片=bit转换前==${error.message}")
                ToastUtils.showLong("${error.message}")
            }
        })
    }

    /**
     * 分享网页
     */
    private fun shareWXPage(mActivity: FragmentActivity, mShareBean: ShareWechatInfo, shareMedia: Int) {
        val api = WXAPIFactory.createWXAPI(mActivity, WeChatAppId)

        val webPageObj = WXWebpageObject()
        webPageObj.webpageUrl = mShareBean.redirect_url
        val mediaMessage = WXMediaMessage(webPageObj)
        mediaMessage.title = mShareBean.title
        mediaMessage.description = mShareBean.describe
        // The thumbnail comes from the same loaded bitmap, shrunk by compressBitmap into the byte
        // array set as thumbData.
        val bmp: Bitmap = mShareBean.share_pic_bitmap

        mediaMessage.thumbData = UrlConvertBitmapUtil.compressBitmap(bmp)
        val request = SendMessageToWX.Req()
        request.transaction = "webpage"
        request.message = mediaMessage
        // The scene is passed through, so a web page can go to either a chat or the timeline.
        request.scene = shareMedia
        api.sendReq(request)
    }

    /**
     * 分享图片
     */
    fun shareWXImage(
        mActivity: Context,
        mShareBean: ShareWechatInfo,
        shareMedia: Int
    ) {
        val api = WXAPIFactory.createWXAPI(mActivity, WeChatAppId)
        // The full bitmap is the image payload and also the thumbnail source; this method is
        // public, so when it is called directly no compliance prompt is shown and share_pic_bitmap
        // must already be set.
        val imgObj = WXImageObject(mShareBean.share_pic_bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val bmp: Bitmap = mShareBean.share_pic_bitmap
        msg.thumbData = UrlConvertBitmapUtil.compressBitmap(bmp)
        // Recycling comes after thumbData is computed, because compressBitmap needs the pixels;
        // after this the bean's bitmap cannot be drawn again.
        mShareBean.share_pic_bitmap.recycle()
        val req = SendMessageToWX.Req()
        req.transaction = "img"
        req.message = msg
        req.scene = shareMedia
        api.sendReq(req)
        logE("====weChatShareFactory====ok=${mShareBean.share_pic_bitmap.width},${mShareBean.share_pic_bitmap.height}=")
    }

    /**
     * 分享小程序
     */
    private fun shareWXMiniProgram(mActivity: FragmentActivity, mShareBean: ShareWechatInfo) {
        val api = WXAPIFactory.createWXAPI(mActivity, WeChatAppId)

        val launchMiniProWxReq = WXMiniProgramObject()
        // Null fields become empty strings rather than null on the SDK object.
        launchMiniProWxReq.webpageUrl = mShareBean.redirect_url ?: ""
        launchMiniProWxReq.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版

        launchMiniProWxReq.userName = mShareBean.mini_program?.app_id ?: ""    // 小程序的原始id
        launchMiniProWxReq.path = mShareBean.mini_program?.path ?: ""            // 对应小程序组件使用的path 启动小程序时可带参数
        val wxMiniPro = WXMediaMessage(launchMiniProWxReq)
        wxMiniPro.title = mShareBean.title ?: ""
        wxMiniPro.description = mShareBean.describe ?: ""

        wxMiniPro.thumbData = UrlConvertBitmapUtil.compressBitmap(mShareBean.share_pic_bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = wxMiniPro
        // The scene is fixed to chat whatever the caller chose, since this method takes no
        // shareMedia.
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req) // 发送到聊天界面 —— WXSceneSession
    }
}
