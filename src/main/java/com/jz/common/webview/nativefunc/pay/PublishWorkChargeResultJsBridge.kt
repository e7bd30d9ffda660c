package com.jz.common.webview.nativefunc.pay

import com.jz.basic.json.JsonProxy
import com.jz.common.bean.h5bridge.PublishWorkChargeResultBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.webview.nativefunc.AbstractJsBridge
import com.jz.jsbridge.interf.IJsFuncCallback

/**
 * The charge page's result while publishing a job (`{success, chargeType}`: 1 beans, 2 VIP):
 * kept for the page that opened the charge (read when the user comes back) and posted on the data bus.
 */
class PublishWorkChargeResultJsBridge : AbstractJsBridge() {

    companion object {
        private var success = false

        /** What was charged last: 1 beans, 2 VIP (0 none). */
        @JvmStatic
        var chargeType = 0
            private set

        /** The last charge reported went through. */
        @JvmStatic
        fun isChargeSuccess() = success

        /** The last charge reported went through, and was for beans. */
        @JvmStatic
        fun isChargeBeanSuccess() = success && chargeType == 1
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)
        val result = try {
            data?.let { JsonProxy.instance().fromJson(it, PublishWorkChargeResultBean::class.java) }
        } catch (e: Exception) {
            null
        } ?: PublishWorkChargeResultBean()
        success = result.success
        chargeType = result.chargeType
        CommonDataBusManager.postPublishWorkChargeResult(result)
    }
}
