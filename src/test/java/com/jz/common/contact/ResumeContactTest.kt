package com.jz.common.contact

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findworker.FindWorkerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.StandInServer
import server.UserEndpoints

/**
 * Contacting a worker from the find-worker tab (联系他 on the worker's card) through the resume contact
 * chain: the backend prices the call in beans, the chain's bean rule (ResumeContactCentralInterceptor)
 * weighs them and, short of them, asks the user's purchase-guide group (IUserConfiguration) which page to
 * send the user to.
 */
@RunWith(RobolectricTestRunner::class)
class ResumeContactTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /** The worker [name] (uid [uid], account [phone]) on the find-worker tab of [employer] holding [beans]; 联系他 tapped. */
    private fun contactFromFindWorkerTab(employer: String, uid: Int, phone: String, name: String, beans: Int = 0) {
        UserEndpoints.uidsByPhone[phone] = uid
        postToStandIn("standin/resume/publish", mapOf("uid" to uid, "name" to name, "city_code" to "510100",
            "work_type" to "9301", "work_type_name" to "电工", "age" to 38, "introduce" to "水电安装"))
        signInThroughLoginPage(employer)
        CommonEndpoints.grantBeans(employer, beans)
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        fun card(): View? = tab.view?.findViewById<RecyclerView>(R.id.rv_list_empty_view)?.also { layOut(it) }?.let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text?.toString() == name }
        }
        waitFor("$name's card", stepMs = 50) { card() != null }
        card()!!.findViewById<View>(R.id.tv_btn_call).performClick()
    }

    /** Job: an employer holding beans calls a worker: the chain lets the call through and the dialer gets the worker's number. */
    @Test
    fun anEmployerWithBeansCallsTheWorker() {
        contactFromFindWorkerTab("13900000291", 700031, "13900000292", "钱师傅", beans = 3)
        var dial: Intent? = null
        waitFor("the dialer", stepMs = 50) {
            shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_DIAL }?.also { dial = it } != null
        }
        assertEquals("tel:13900000292", dial!!.dataString)
    }

    /** Short of beans, a call goes by the default purchase guide to the bean payment page of resumes (source 14), asking for what is short. */
    @Test
    fun anEmployerWithoutBeansIsSentToRecharge() {
        contactFromFindWorkerTab("13900000293", 700032, "13900000294", "孙师傅")
        val url = nextStarted(H5Activity::class.java).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url.orEmpty()
        assertTrue(url, url.contains("user/bean/payment") && url.contains("source=14") && url.contains("need=${CommonEndpoints.CONTACT_BEANS}"))
        assertTrue(StandInServer.shared.exchanges().none { it.url.endsWith("service/contact") && it.body.contains("700032") })
    }
}
