package com.jz.common.pay.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jz.common.pay.PayResultResponse
import com.jz.common.pay.bean.PayConfigBean
import com.jz.common.pay.wxapi.WXAPIConfig
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONObject

/**
 * Hands an order to the app that pays it: WeChat (1: the app's pay request from the order's
 * fields; 6: the payment mini program with the order). WeChat's answer comes back through
 * [com.jz.common.pay.PayResultMsgManager]; what cannot be handed over (WeChat missing, a bad
 * order, a way of paying this program has no SDK for) ends at once as not paid in [mPayLiveData].
 */
class PayViewModel(application: Application) : AndroidViewModel(application) {
    private val _mPayLiveData = MutableLiveData<PayResultResponse>()
    val mPayLiveData: LiveData<PayResultResponse>
        get() = _mPayLiveData

    fun pay(payType: Int, payConfigBean: PayConfigBean?) {
        val order = payConfigBean?.orderInfo
        if (order.isNullOrEmpty()) return fail(payType, "订单信息错误")
        when (payType) {
            1, 6 -> {
                val api = WXAPIConfig.getWXAPI()
                if (api == null || !api.isWXAppInstalled) return fail(payType, "请先安装微信应用")
                val sent = try {
                    api.sendReq(if (payType == 1) payReq(JSONObject(order)) else miniProgramReq(order))
                } catch (e: Exception) {
                    false
                }
                if (!sent) fail(payType, "微信支付调起失败")
            }
            else -> fail(payType, "暂不支持该支付方式")
        }
    }

    private fun payReq(o: JSONObject) = PayReq().apply {
        appId = o.optString("appid")
        partnerId = o.optString("partnerid")
        prepayId = o.optString("prepayid")
        packageValue = o.optString("package")
        nonceStr = o.optString("noncestr")
        timeStamp = o.optString("timestamp")
        sign = o.optString("sign")
    }

    private fun miniProgramReq(order: String) = WXLaunchMiniProgram.Req().apply {
        userName = WXAPIConfig.getWxMiniOriginalId()
        path = "pages/pay/index?order=" + java.net.URLEncoder.encode(order, "UTF-8")
        miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
    }

    private fun fail(payType: Int, message: String) {
        _mPayLiveData.value = PayResultResponse(payType, false, message)
    }
}
