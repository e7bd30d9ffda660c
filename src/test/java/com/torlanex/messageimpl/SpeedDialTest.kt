package com.torlanex.messageimpl

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.bottomsheet.SpeedDialPrivilegesBuyDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.CommonEndpoints
import server.MessageEndpoints

/** A recruiter's chat: the worker agreed to exchange phones, 立即拨打 offers the speed-dial packages, buying one leaves an unpaid order. */
@RunWith(RobolectricTestRunner::class)
class SpeedDialTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() {
        synchronized(MessageEndpoints.customConfigs) { MessageEndpoints.customConfigs.clear() }
        endChat()
    }

    @Test
    fun callNowOffersThePackagesAndBuyingOneLeavesTheOrderUnpaid() {
        // the speed-dial packages on sale (activity type 6)
        synchronized(MessageEndpoints.customConfigs) {
            MessageEndpoints.customConfigs["6"] = JsonObject().apply {
                add("privileges", JsonArray().apply {
                    add(JsonObject().apply { addProperty("show_name", "7天卡"); addProperty("actual_price", "9.9"); addProperty("equity_call_times", 5) })
                    add(JsonObject().apply { addProperty("show_name", "30天卡"); addProperty("actual_price", "29.9"); addProperty("equity_call_times", 30); addProperty("is_default", 1) })
                })
                addProperty("privilege_desc", "每天可直接拨打牛人电话")
            }
        }
        val page = openPaidChat("13800009941", 9641, "冯师傅", "可以聊聊", role = 2)
        val chat = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == 9641L }.groupId }
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 9641, "msg_type" to "exchangePhone",
            "data" to mapOf("text" to "对方同意与您交换电话", "is_agree" to 1)))

        // the agreed exchange's card offers 立即拨打; the user holds no speed-dial right, so the sheet opens
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        var callNow: View? = null
        waitFor("the call-now card") {
            layOut(page.window.decorView)
            callNow = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.tv_call_phone) }.firstOrNull { it.isShown }
            callNow != null
        }
        tap(page, callNow!!)
        var sheet: SpeedDialPrivilegesBuyDialogFragment? = null
        waitFor("the speed-dial sheet") {
            sheet = page.supportFragmentManager.findFragmentByTag("SpeedDialPrivilegesBuyDialogFragment") as? SpeedDialPrivilegesBuyDialogFragment
            sheet?.view != null
        }
        val packages = sheet!!.requireView().findViewById<RecyclerView>(R.id.rv_speed_dial_privileges)
        waitFor("the packages listed") { packages.adapter?.itemCount == 2 }
        // the pay ways come in a request of their own; 购买 before them asks the user to pick one
        val payWays = sheet!!.requireView().findViewById<RecyclerView>(R.id.rv_pay_way)
        waitFor("the pay ways listed") { (payWays.adapter?.itemCount ?: 0) > 0 }

        // buying the default package: an order at the backend, unpaid; the page goes on answering
        val before = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.size }
        sheet!!.requireView().findViewById<View>(R.id.bt_buy).performClick()
        waitFor("the order") { synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.size } == before + 1 }
        val order = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.last() }
        assertEquals("30天卡", order.params["name"])
        assertFalse(order.paid)
        waitFor("the page to settle") { true }
        assertFalse(page.isFinishing)
    }
}
