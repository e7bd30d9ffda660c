/*
 * Checks, under Robolectric, that accepting a worker's application from the find-worker tab's
 * pending list also updates the applyJob card stored in the recruiter's chat with that worker. The
 * test signs in and publishes a recruitment. It registers a sign-up by calling the StandInServer
 * route handler directly, then opens a single chat and posts an applyJob message carrying the
 * sign-up id. Opening the chat once stores the card locally and exposes its msgId. It then drives
 * AppMainActivity's find-worker tab into WorkerPendingApplicationsActivity, taps accept, and polls
 * the local message database until the card's isAgree is 1.
 */
package com.torlanex.jlongg.main.service

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.basic.json.JsonProxy
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.ui.pending.WorkerPendingApplicationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer
import java.util.concurrent.Executors

/** A worker's application answered on the pending applications page is answered in the recruiter's chat with the worker too. */
@RunWith(RobolectricTestRunner::class)
class PendingApplicationChatTest {

    /**
     * Runs before each test so the chat starts on a new socket manager, and endChat after the test
     * closes it.
     */
    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** Job: 合适 on the find-worker tab's pending application marks the application card kept in the chat with that worker as agreed. */
    @Test
    fun agreedApplicationIsAgreedInTheChat() {
        // The hosts are switched before any request, so the sign-in and publishing below reach the
        // test backend.
        useStandInHosts()
        val phone = "13811170041"
        signInThroughLoginPage(phone)
        // The recruitment is published through the app's own repository, and the call blocks for
        // the reply; its id (pid) links the sign-up, the chat and the pending list.
        val pid = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "亦庄仓库招电工2名，日结", telphone = phone, address_code = "110100", work_type = "106",
        ).blockingFirst().data!!.work_info.id
        // The route handler is called in-process, not over HTTP, and the reply's id is the sign-up
        // id the chat card refers to; each !! fails the test at once if the route or a field is
        // missing.
        val signUp = StandInServer.shared.routes.find("POST", "standin/job/sign-up")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/job/sign-up", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("pid", pid); addProperty("uid", 700401); addProperty("name", "钱师傅")
                addProperty("work_type", 106); addProperty("work_type_name", "电工")
            }, null))!!.asJsonObject.get("id").asLong
        // the worker's application card in the recruiter's chat with the worker, kept once the chat was opened
        val chat = HttpMessageRepository().createSingleChat(mapOf<String, Any>("uid" to 700401, "role" to 2, "is_pay" to 1, "pid" to pid))
            .blockingFirst().data!!.groupInfo!!.groupId!!
        // The applyJob message is posted into the chat group as if the worker sent it; sign_up_id
        // ties the card to the application accepted later.
        postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to 700401, "from_name" to "钱师傅", "msg_type" to "applyJob",
            "data" to mapOf("text" to "钱师傅报名了您的招工", "sign_up_id" to signUp)))
        val page = openFirstChat(openMessageTab().second)
        // Waiting until the adapter holds an applyJob message ensures the card has arrived before
        // its msgId is read.
        waitFor("the application card") { page.getMessageAdapter().data.any { it.msgType == "applyJob" } }
        // msgId is the key used at the end to read the card back from DBMessageRepository; the
        // chat page is then finished.
        val card = page.getMessageAdapter().data.first { it.msgType == "applyJob" }.msgId!!
        page.finish()

        // EXTRA_TAB starts the main activity directly on the find-worker tab.
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_FIND_WORKER)).setup().get()
        // The fragment and its view are looked up on each call, because they may not exist yet
        // while the activity loads.
        fun tab() = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER)?.view
        // The 处理新报名 entry is clicked only once it is shown, that is, once the tab has loaded the
        // pending application.
        waitFor("处理新报名") { tab()?.findViewById<View>(R.id.ll_dealt_need)?.isShown == true }
        tab()!!.findViewById<View>(R.id.ll_dealt_need).performClick()
        // The click only records a start intent, and nextStarted hands it over so Robolectric can
        // build the pending page from it.
        val pending = Robolectric.buildActivity(WorkerPendingApplicationsActivity::class.java, nextStarted(WorkerPendingApplicationsActivity::class.java)).setup().get()
        // Polling until the first row names the worker ensures the list has loaded before accept
        // is clicked.
        waitFor("the application") { pending.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_pending_applications).getChildAt(0)
            ?.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "钱师傅" }
        // findViewById searches the tree depth first, so this is the first row's accept button.
        pending.findViewById<View>(R.id.tv_accept).performClick()

        // the kept messages are read off the main thread, as the app reads them
        fun agreed() = Executors.newSingleThreadExecutor().submit<Int?> {
            // The card is read by msgId and its dataJson parsed as ExChaneWechatDataInfo; the
            // result is null if the card or its data is missing, otherwise isAgree.
            DBMessageRepository.getInstance().getMessageInfoForMessageId(mutableListOf(card)).firstOrNull()?.dataJson
                ?.let { JsonProxy.instance().fromJson(it, ExChaneWechatDataInfo::class.java).isAgree }
        }.get()
        // Each call starts a new single-thread executor and blocks on it; the poll ends once
        // isAgree is neither null nor 0, and the assert then requires exactly 1.
        waitFor("the chat's card answered") { agreed() != null && agreed() != 0 }
        assertEquals(1, agreed())
    }
}
