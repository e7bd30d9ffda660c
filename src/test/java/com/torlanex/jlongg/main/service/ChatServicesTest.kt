package com.torlanex.jlongg.main.service

import android.view.View
import android.widget.TextView
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.activity.MessageManageActivity
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.WorkEndpoints

/** A chat about a recruitment, from the message tab: its card comes from the work part, 举报 opens the complaint page. */
@RunWith(RobolectricTestRunner::class)
class ChatServicesTest {

    /**
     * Gives each test its own socket manager rather than a connection left by an earlier test.
     */
    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** Job: a worker's chat with a publisher about a recruitment shows the recruitment's card; the chat settings' 举报 reports that recruitment. */
    @Test
    fun chatShowsTheRecruitmentsCardAndReportsIt() {
        useStandInHosts()
        val publisher = "13811170031"
        // The returned pid ties the chat below to this recruitment and is expected again in the
        // report URL.
        val pid = postRecruitment(publisher, "成都东站工地招木工3名，日结")
        // Signing in after posting makes the chat below belong to the worker, not the publisher.
        signInThroughLoginPage("13811170032")
        val boss = WorkEndpoints.uidOf(publisher)
        // blockingFirst waits for the backend's answer; each double-bang fails the test if the
        // response lacks a group id.
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to boss, "role" to 1, "is_pay" to 1, "pid" to pid, "scene" to "jobs"))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        // A message from the publisher, so the chat shows in the message tab's list.
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to boss, "from_name" to "王老板", "text" to "明天能来吗"))

        // openFirstChat opens the list's top chat, which is the only one this test created.
        val page = openFirstChat(openMessageTab().second)
        val card = page.findViewById<View>(R.id.cardRecruitment)
        waitFor("the recruitment's card") { card.isShown }
        assertTrue(card.findViewById<TextView>(R.id.tvCardDetail).text.contains("成都东站工地招木工3名，日结"))

        page.findViewById<View>(R.id.ivMoreAction).performClick()
        val settings = Robolectric.buildActivity(MessageManageActivity::class.java, nextStarted(MessageManageActivity::class.java)).setup().get()
        settings.findViewById<View>(R.id.viewReport).performClick()
        // The web page is found by its class name; its parameters carry the URL the report entry
        // built.
        val report = nextStarted(Class.forName("com.jz.common.webview.H5Activity")).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url
        assertEquals("https://h5.app.example/recruit/complaint?pid=$pid&type=0&is_contact_report=0", report)
    }
}
