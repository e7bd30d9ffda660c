/*
 * Drives BuyWorkBeanDialog against StandInServer with two seeded charge packages and a worker
 * signed in by a written token. The test checks the rows and price that the packages produce and
 * switches between packages to see the discount line. It then taps buy and expects only a failure
 * callback, while the server holds one unpaid order for that user with package 12 and business
 * type 3. The base URL mapper, token and package list are global, so each test must reset them
 * after it runs.
 */
package com.jz.common.dialog.buydialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.CommonEndpoints
import server.StandInServer

/**
 * Buying beans from a page (as the work detail's "beans too few" does): the sheet offers the
 * backend's packages with the recommended one picked; paying makes the backend's order through the
 * pay layer, and without WeChat to pay it the order stays unpaid and the page is told it failed.
 */
@RunWith(RobolectricTestRunner::class)
class BuyWorkBeanDialogTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each access through ServiceHelper; the !! fails the test at once if no
     * ITokenManager is registered.
     */
    private val tokens get() = ServiceHelper.getServiceProvider(ITokenManager::class.java)!!

    @Before
    fun pointAtStandIn() {
        server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
    }

    @After
    fun reset() {
        tokens.writeToken(app, null)
        ApiManager.setBaseUrlMapper(null)
        CommonEndpoints.chargePackages.clear()
    }

    @Test
    fun payingForBeansLeavesTheOrderUnpaidWithoutWeChat() {
        // Row 0 shows the discount line and row 1 hides it; package 12 is the recommended one and
        // is picked at first, which is why the sheet opens at ¥ 25.00.
        CommonEndpoints.chargePackages += CommonEndpoints.ChargePackage(11, 10, "10.00", "12.00")
        CommonEndpoints.chargePackages += CommonEndpoints.ChargePackage(12, 30, "25.00", label = "推荐", recommended = true, validityMinutes = 43200)
        tokens.writeToken(app, server.openSession("13900000051"))
        val page = startFromLauncher()

        val results = mutableListOf<String>()
        val dialog = BuyWorkBeanDialog(page)
        dialog.setOnPayCallback(object : OnPayCallback {
            override fun onPaySuccess() { results += "paid" }
            override fun onPayFailed() { results += "failed" }
        })
        dialog.show(BuyWorkBeanManager.Builder().setType(16).setConsumeNum(1).setHaveNum(0).setPage("/recruit/info/detail").build())
        waitFor { dialog.isShowing }

        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.rv_buy_work_bean)!!.adapter!!.itemCount)
        assertEquals("¥ 25.00 元", dialog.findViewById<TextView>(R.id.txt_money)!!.text.toString())
        // the discounted package shows its discount line, the plain one hides it again
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_buy_work_bean)!!
        // layOut gives the RecyclerView real child views before getChildAt reads them; each pick
        // taps a row and returns the discount line's visibility after that tap.
        fun pick(row: Int): Int { layOut(rows); rows.getChildAt(row).performClick(); return dialog.findViewById<View>(R.id.tv_price_discount_info)!!.visibility }
        assertEquals(View.VISIBLE, pick(0))
        assertEquals(View.GONE, pick(1))
        dialog.findViewById<View>(R.id.txt_buy)!!.performClick()
        waitFor { results.isNotEmpty() }

        assertEquals(listOf("failed"), results)
        // Read while holding the list's monitor; single fails unless this user has exactly one
        // order, and package 12 is the last row picked before buying.
        val order = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.single { it.user == "13900000051" } }
        assertEquals("12", order.params["package_id"])
        assertEquals("3", order.params["business_type"])
        assertFalse(order.paid)
    }
}
