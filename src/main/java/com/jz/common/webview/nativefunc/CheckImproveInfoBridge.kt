/*
 * Asks DialogGuidePerfectResumeTips whether a profile-completion guide should appear, and returns
 * the answer to H5 as JSON. The CallBackRoot carries code 0 when the guide is to be shown and 1
 * otherwise. Its result holds the guide response fields copied into CheckImproveInfoBean. The
 * payload is ignored.
 */
package com.jz.common.webview.nativefunc

import com.google.gson.annotations.SerializedName
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.jsbridge.interf.IJsFuncCallback
import java.io.Serializable

class CheckImproveInfoBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        DialogGuidePerfectResumeTips.judgeGuidePerfectResume(
            fromBridge = true
        ){ showCompleteGuide: Boolean, infoCompleteGuideResp: InfoCompleteGuideResp? ->
            val root = CallBackRoot()
            // For example, showCompleteGuide true gives code 0, and false gives code 1.
            root.code = if(showCompleteGuide) 0 else 1
            val bean = CheckImproveInfoBean()
            // Every field is null when the callback provides no InfoCompleteGuideResp.
            bean.type = infoCompleteGuideResp?.conditionType
            bean.buttonText = infoCompleteGuideResp?.buttonName
            bean.content = infoCompleteGuideResp?.message
            bean.url = infoCompleteGuideResp?.h5Url
            bean.appId = infoCompleteGuideResp?.wxAppId
            bean.path = infoCompleteGuideResp?.url
            root.result = bean
            jsFuncCallback?.onCallback(JsonProxy.instance().toJson(root))
        }

    }

    inner class CheckImproveInfoBean {
        var type:String? = ""
        /**
         * The JSON keys are button_text and app_id; the other fields keep their property names.
         */
        @SerializedName("button_text")
        var buttonText:String? = ""
        var content:String? = ""
        var url:String? = ""
        @SerializedName("app_id")
        var appId:String? = ""
        var path:String? = ""
    }

    inner class CallBackRoot: Serializable{
        var code:Int? = null
        /**
         * message always stays empty here.
         */
        var message:String = ""
        var result:CheckImproveInfoBean? = null
    }
}
