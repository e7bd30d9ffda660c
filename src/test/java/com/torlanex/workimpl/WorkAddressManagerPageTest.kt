/*
 * Saves two expected work addresses through WorkRepository against StandInServer, then opens the
 * address page the way FindWorkAddressSelectorUtil does from AppMainActivity. It waits until the
 * list shows both in saved order and taps the second one. It then checks the result intent and
 * passes that result back to the main activity so the selector's callback runs. Setup points the
 * API at the server and opens a session; teardown clears both.
 */
package com.torlanex.workimpl

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.bean.address.WorkExpectAddress.AddressResult
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.address.WorkAddressManagerActivity
import com.torlanex.workimpl.ui.findwork.util.FindWorkAddressSelectorUtil
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The find-work list's address page (找活期望地址): it lists the addresses kept on the backend, and a tapped one goes back to the list. */
@RunWith(RobolectricTestRunner::class)
class WorkAddressManagerPageTest {

    @Before
    fun pointAtStandIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        backendSessionOf("13900000032")
        forgetEarlierViewModelFactory()
    }

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        endBackendSession()
    }

    /**
     * Reads the address text of each laid-out row in order, so only rows already bound take part
     * in the comparison.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_address).text.toString() }

    @Test
    fun keptAddressesAreListedAndTheTappedOneIsHandedBack() {
        // The first address is saved with select = true. The list below must keep the save order:
        // 天府新区, then 渝北.
        assertTrue(WorkRepository().postWorkerExpectAddressList(AddressResult(mutableListOf(
            ExpectAddressItem("510100", "30.5", "104.0", "天府新区", select = true),
            ExpectAddressItem("500100", "29.5", "106.5", "渝北"),
        ))).blockingFirst().success())

        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        var handedBack = false
        // The callback only records that it ran, which the final assertion checks.
        FindWorkAddressSelectorUtil.openAddressSelectorPage(main, null, 1) { handedBack = true }
        // The page is opened for a result, so the request keeps the intent needed both to build
        // the page and to deliver its answer.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(WorkAddressManagerActivity::class.java.name, request.intent.component?.className)
        val page = Robolectric.buildActivity(WorkAddressManagerActivity::class.java, request.intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rv_work_address_list)
        // Waits until the rows read exactly these two names, in this order.
        waitFor { list.names() == listOf("天府新区", "渝北") }

        // Row 1 is the second address, 渝北.
        tap(page, list.getChildAt(1))
        waitFor { page.isFinishing }
        val answer = shadowOf(page)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        // The chosen item travels serialized under BEAN_INTENT_KEY.
        val picked = answer.resultIntent.getSerializableExtra(WorkAddressManagerActivity.BEAN_INTENT_KEY) as ExpectAddressItem
        // The handed-back item matches the second saved address: city code 500100 and name 渝北.
        assertEquals("500100" to "渝北", picked.cityCode to picked.poiName)
        // Robolectric does not deliver the result by itself, so it is passed to the main activity
        // here, which is what runs the selector's callback.
        shadowOf(main).receiveResult(request.intent, answer.resultCode, answer.resultIntent)
        assertTrue(handedBack)
    }
}
