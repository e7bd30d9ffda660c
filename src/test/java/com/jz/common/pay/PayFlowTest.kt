package com.jz.common.pay

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.fragment.PayFragmentHelper
import com.jz.common.pay.paramsfactory.PayParamsConfigFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An order paid through WeChat the way the buying pages pay it: nothing is paid until WeChat says so. */
@RunWith(RobolectricTestRunner::class)
class PayFlowTest {

    class Payer {
        val results = mutableListOf<String>()

        @PayResultSuccess
        fun paySucceed(payType: Int, message: String?) {
            results += "paid $payType"
        }

        @PayResultFail
        fun payFailed(payType: Int, payFailedDesc: String) {
            results += "failed $payType $payFailedDesc"
        }
    }

    private val order = """{"appid":"wx1","partnerid":"p1","prepayid":"pre1","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}"""

    @Test
    fun weChatOrderIsPaidOnlyWhenWeChatAnswers() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val payer = Payer()
        PayFragmentHelper.with(activity).listener(payer)
            .payParams(PayParamsConfigFactory.createPayParamsConfig(1, order)).executePayAction()
        shadowOf(Looper.getMainLooper()).idle()
        // No WeChat here to pay with (or none that takes pay requests): not paid.
        assertTrue(payer.results.toString(), payer.results.single().startsWith("failed 1 "))

        // Only WeChat's own answer (its pay result page hands it on) marks the order paid.
        PayResultMsgManager.getInstance().sendMsg(PayResultResponse(1, true, null))
        assertEquals("paid 1", payer.results.last())
    }
}
