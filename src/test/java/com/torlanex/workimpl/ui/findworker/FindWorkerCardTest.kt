package com.torlanex.workimpl.ui.findworker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer

/** A worker's card on the find-worker tab, from the launcher: what it shows, its tap, its 联系他. */
@RunWith(RobolectricTestRunner::class)
class FindWorkerCardTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /** Job: a signed-in user's find-worker tab shows the worker's work types and introduction; the card opens the worker's card page, 联系他 asks the backend through the contact chain. */
    @Test
    fun aWorkerCardOpensAndIsContacted() {
        // Calls the route's handler in process instead of over HTTP, so the worker exists before
        // the app first asks for the list.
        StandInServer.shared.routes.find("POST", "standin/resume/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/resume/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("uid", 700011); addProperty("name", "周师傅"); addProperty("city_code", "510100")
                addProperty("work_type", "9301"); addProperty("work_type_name", "电工"); addProperty("age", 40)
                addProperty("introduce", "做电工十年，持证上岗")
            }, null))
        signInThroughLoginPage("13900000091")
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        // Lays the list out on each call, because rows exist only after layout, then returns the
        // row whose name reads 周师傅, or null. It is called again after each action so a rebound row
        // is never held stale.
        fun card(): View? = tab.view?.findViewById<RecyclerView>(R.id.rv_list_empty_view)?.also { layOut(it) }?.let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "周师傅" }
        }
        waitFor("周师傅's card", stepMs = 50) { card() != null }
        assertEquals("电工", card()!!.findViewById<TextView>(R.id.tv_work_types).text.toString())
        assertEquals("做电工十年，持证上岗", card()!!.findViewById<TextView>(R.id.tv_intro).text.toString())

        card()!!.performClick()
        // nextStarted gives the intent that started H5Activity. Its parcelable H5 params carry the
        // page URL, and a null URL becomes an empty string, which fails the check below.
        val url = nextStarted(H5Activity::class.java).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url.orEmpty()
        // The URL is passed as the message, so a failed assertion prints the actual address.
        assertTrue(url, url.contains("user/card/other") && url.contains("uid=700011"))

        // Only exchanges logged after this one count. If before is null or has left the log,
        // indexOf gives -1, drop(0) keeps the whole log, and the search covers every kept
        // exchange.
        val before = StandInServer.shared.exchanges().lastOrNull() // the stand-in keeps only the latest 100
        card()!!.findViewById<View>(R.id.tv_btn_call).performClick()
        waitFor("the contact chain's call", stepMs = 50) {
            // The call goes through a chain of requests, so the test waits for any later exchange
            // to service/contact whose body mentions 700011.
            StandInServer.shared.exchanges().let { it.drop(it.indexOf(before) + 1) }.any { it.url.contains("service/contact") && it.body.contains("700011") }
        }
    }
}
