package com.torlanex.messageimpl

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.worki.iservice.IUserInfoRepositoryService
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.openListedRecruitment
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.tapAt
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.activity.MessageTermsManagerActivity
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.workdetail.WorkDetailActivity
import com.jz.scaffold.keel.service.ServiceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.CommonEndpoints
import server.FindsideEndpoints
import server.MessageEndpoints
import server.UserEndpoints

/** The links a chat page offers open the first commit's pages for their jobs. */
@RunWith(RobolectricTestRunner::class)
class ChatLinksTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** The next page opened is an H5 page; answers its address. */
    private fun nextH5Url(): String {
        var opened: android.content.Intent? = null
        waitFor("an H5 page") {
            opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.hasExtra(H5Helper.H5_PARAMS) }
            opened != null
        }
        return opened!!.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url!!
    }

    @Test
    fun theWorkersHeadOpensTheWorkersCard() {
        com.torlanex.jlongg.main.useStandInHosts()
        postToStandIn("standin/resume/publish", mapOf("uid" to 9682, "name" to "秦师傅", "city_code" to "510100", "work_type" to "9401", "work_type_name" to "木工"))
        // a recruiter's chat with the worker: the card over it is the worker's
        val page = openPaidChat("13800009982", 9682, "秦师傅", "我会木工", role = 2)
        waitFor("the worker's card over the chat") { page.getHeadClickJumpType() == 2 }
        tap(page, newestHead(page, 9682, "做过三年", "会看图纸", "明天能到"))
        assertEquals("https://h5.app.example/user/card/other?uid=9682", nextH5Url())
    }

    /** The other side's newest head in [page]'s list, once [uid] wrote [texts] (the card over the chat covers the list's top). */
    private fun newestHead(page: com.torlanex.messageimpl.ui.activity.MessageActivity, uid: Long, vararg texts: String): View {
        val chat = synchronized(server.MessageEndpoints.conversations) { server.MessageEndpoints.conversations.first { it.beUid == uid }.groupId }
        texts.forEach { postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to uid, "text" to it)) }
        waitFor("the other side's messages") { page.getMessageAdapter().data.size > texts.size }
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        return onScreen(page) { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.view_head_left) }.lastOrNull { it.isShown } }
    }

    @Test
    fun theRecruitersHeadOpensTheRecruitment() {
        com.torlanex.jlongg.main.useStandInHosts()
        val publisher = "13800009984"
        val pid = postRecruitment(publisher, "招瓦工两名，包吃住")
        val boss = server.WorkEndpoints.uidOf(publisher)
        // a worker's chat with the publisher about the recruitment: the card over it is the recruitment's
        val page = openPaidChat("13800009985", boss, "唐老板", "瓦工还要吗", pid = pid)
        waitFor("the recruitment's card over the chat") { page.getHeadClickJumpType() == 1 }
        tap(page, newestHead(page, boss, "要的", "明天来", "带上工具"))
        assertEquals(pid.toString(), nextStarted(WorkDetailActivity::class.java).getStringExtra("pid"))
    }

    @Test
    fun theBlockBarOfAnUncertifiedRecruiterOpensTheCompanyCertification() {
        val phone = "13800009981"
        com.torlanex.jlongg.main.useStandInHosts()
        postRecruitment(phone, "招钢筋工三名")
        // a recruiter's chat: the company is not certified, so the bar over the chat asks for it
        val page = openPaidChat(phone, 9681, "杨师傅", "老板还招人吗", role = 2)
        val bar = page.findViewById<View>(R.id.blockView)
        waitFor("the block bar") { bar.visibility == View.VISIBLE }
        bar.findViewById<View>(R.id.tvBlockTips).performClick()
        var opened: android.content.Intent? = null
        waitFor("the certification page") {
            opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.hasExtra(H5Helper.H5_PARAMS) }
            opened != null
        }
        @Suppress("DEPRECATION")
        val url = opened!!.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url
        assertEquals("https://h5.app.example/user/certification/form", url)
    }

    @Test
    fun theBarsReportAsksForTheRealNameThenReportsTheWorker() {
        com.torlanex.jlongg.main.useStandInHosts()
        // a recruiter's chat with a worker: the bar's 举报 icon is shown
        val page = openPaidChat("13800009983", 9683, "邓师傅", "还招人吗", role = 2)
        val report = page.findViewById<View>(R.id.ivReportIdentityCard)
        layOut(page.window.decorView)
        assertTrue(report.isShown)
        // without the real name it asks for it and opens nothing
        tap(page, report)
        assertEquals("请先完成实名认证后再举报", ShadowToast.getTextOfLatestToast())
        val app = shadowOf(UclientApplication.getInstance())
        assertTrue(generateSequence { app.nextStartedActivity }.none { it.hasExtra(H5Helper.H5_PARAMS) })
        // the real name checked (as the profile tells it): the report page on the worker, as the chat settings open it
        ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)!!.realNameAuth(1)
        tap(page, report)
        assertEquals("https://h5.app.example/recruit/complaint?pid=9683&type=1&is_contact_report=0", nextH5Url())
    }

    @Test
    fun theGreetingGuidesLinkInANewChatOpensTheGreetingsPage() {
        com.torlanex.jlongg.main.useStandInHosts()
        val phone = "13800009986"
        signInThroughLoginPage(phone)
        CommonEndpoints.grantBeans(phone, 1)
        postToStandIn("standin/chat/greeting", mapOf("category" to "通用", "word" to "老板好，我做电工五年了"))
        // the greeting in use and its switch opened, as the greetings page posts them (the page's open switch sends false)
        val users = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)!!
        var kept = 0
        users.updateDefaultMessageGreeting(synchronized(MessageEndpoints.greetings) { MessageEndpoints.greetings.single().id }, "通用").subscribe { kept++ }
        users.updateMessageGreetingSwitch(false).subscribe { kept++ }
        waitFor("the greeting kept") { kept == 2 }
        // a recruitment on the find-work tab; its 聊一聊 opens a new chat, which sends the greeting and the guide
        UserEndpoints.uidsByPhone["13900000186"] = 9686
        postRecruitment("13900000186", "绵阳涪城区厂房招电工两名", linkman = "罗老板")
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "电工")) }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_work)
        val detail = openListedRecruitment(main, "绵阳涪城区厂房招电工两名")
        waitFor("the detail's buttons", 20_000) { detail.mViewBinding.flBottomChat.visibility == View.VISIBLE }
        detail.mViewBinding.flBottomChat.performClick()
        val page = Robolectric.buildActivity(MessageActivity::class.java, nextStarted(MessageActivity::class.java)).setup().get()
        // the guide's 点击前往 opens the greetings page
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        val guide = onScreen(page) {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvNotice)?.text?.endsWith("点击前往") == true }
        }
        tapWord(page, guide.findViewById(R.id.tvNotice), "点击前往")
        nextStarted(MessageTermsManagerActivity::class.java)
    }

    /** A finger's tap on [word] in [text]'s words, through the window. */
    private fun tapWord(page: Activity, text: TextView, word: String) {
        val at = IntArray(2).also { text.getLocationOnScreen(it) }
        val start = text.text.indexOf(word)
        val line = text.layout.getLineForOffset(start)
        val x = at[0] + text.totalPaddingLeft + (text.layout.getPrimaryHorizontal(start) + text.layout.getPrimaryHorizontal(start + 1)) / 2
        val y = at[1] + text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f
        tapAt(page.window, x, y)
    }
}
