/*
 * Checks that expected addresses saved through WorkRepository come back from WorkAddressViewModel
 * merged one per city code, with the place passed to loadAddressListData marked selected. Setup
 * maps every API base URL to StandInServer's host and opens a backend session, and teardown undoes
 * both. The load helper starts a load, observes addressListData and runs the main looper until a
 * fresh list arrives, so each call returns only its own load's result.
 */
package com.torlanex.workimpl

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Observer
import com.jz.basic.network.ApiManager
import com.torlanex.workimpl.bean.address.WorkExpectAddress.AddressResult
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.viewmodel.WorkAddressViewModel
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The worker's expected addresses (找活期望地址) in the started app: the addresses the app keeps on
 * the backend come back to the address page's view model, one per city, with the place the page
 * was opened for selected (put first when the list lacks its city).
 */
@RunWith(RobolectricTestRunner::class)
class WorkAddressTest {

    @Before
    fun pointAtStandIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        backendSessionOf("13900000031")
    }

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        endBackendSession()
    }

    /**
     * Returns a copy made with toList, so later changes to the posted MutableList don't reach the
     * caller's checks; after ten seconds with nothing posted, shown!! throws.
     */
    private fun load(vm: WorkAddressViewModel, opened: ExpectAddressItem): List<ExpectAddressItem> {
        var shown: List<ExpectAddressItem>? = null
        val observer = Observer<MutableList<ExpectAddressItem>?> { shown = it?.toList() }
        vm.loadAddressListData(opened)
        vm.addressListData.observeForever(observer)
        // Drops whatever observeForever replayed on registration, such as the first call's list
        // during the second call, so the loop waits for this load's own post.
        shown = null
        val until = System.currentTimeMillis() + 10_000
        while (shown == null && System.currentTimeMillis() < until) {
            // Posted LiveData values reach the observer only when the Robolectric main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        vm.addressListData.removeObserver(observer)
        return shown!!
    }

    @Test
    fun keptAddressesComeBackOnePerCityWithTheOpenedPlaceSelected() {
        val kept = AddressResult(mutableListOf(
            ExpectAddressItem("510100", "30.5", "104.0", "天府新区"),
            ExpectAddressItem("510100", "30.6", "103.9", "双流"),
            ExpectAddressItem("500100", "29.5", "106.5", "渝北"),
        ))
        assertTrue(WorkRepository().postWorkerExpectAddressList(kept).blockingFirst().success())
        val vm = WorkAddressViewModel(RuntimeEnvironment.getApplication() as Application)

        // City 110100 is not among the kept ones, so the opened place goes first and selected; the
        // 510100 entry kept is the first saved for that city.
        val withNewCity = load(vm, ExpectAddressItem("110100", "39.9", "116.4", "朝阳"))
        assertEquals(listOf("110100", "510100", "500100"), withNewCity.map { it.cityCode })
        assertEquals(listOf(true, false, false), withNewCity.map { it.select })
        assertEquals("天府新区", withNewCity[1].poiName)

        // City 500100 is already kept, so no entry is added and the kept one carries the
        // selection.
        val withKeptCity = load(vm, ExpectAddressItem("500100", "29.6", "106.6", "江北"))
        assertEquals(listOf("510100", "500100"), withKeptCity.map { it.cityCode })
        assertEquals(listOf(false, true), withKeptCity.map { it.select })
    }
}
