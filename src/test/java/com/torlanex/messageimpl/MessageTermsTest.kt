package com.torlanex.messageimpl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.common.mamanger.UserManager
import com.jz.messageimpl.R
import com.jz.scaffold.switchview.SwitchView
import com.torlanex.jlongg.main.openListedRecruitment
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openMessageSettings
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.rowWithText
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.po.JgjMessageShortcutPo
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.ui.activity.EditMessageTermActivity
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.activity.MessageTermsManagerActivity
import com.torlanex.messageimpl.ui.fragment.MessageCommonPhrasesManagerFragment
import com.torlanex.messageimpl.ui.fragment.MessageGreetingManagerFragment
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.FindsideEndpoints
import server.MessageEndpoints
import server.StandInServer
import server.UserEndpoints
import java.util.concurrent.Executors

/**
 * The greetings and common phrases page, opened from the message tab's settings; the greeting picked there is sent in
 * a new chat once its switch is open.
 */
@RunWith(RobolectricTestRunner::class)
class MessageTermsTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() {
        synchronized(MessageEndpoints.greetings) { MessageEndpoints.greetings.clear() }
        endChat()
    }

    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 15_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    private fun next(): Intent = shadowOf(UclientApplication.getInstance()).nextStartedActivity!!

    private fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** On the message tab, its 设置 and then the settings popup's row [row] tapped: answers the page the row starts. */
    private fun fromMessageSettings(main: AppMainActivity, row: String): Intent {
        val rows = openMessageSettings(main).findViewById<RecyclerView>(R.id.rv_options)!!
        touchRow(rows, rows.rowWithText(row)!!)
        return nextStarted(MessageTermsManagerActivity::class.java)
    }

    @Test
    fun aCommonPhraseWrittenOnTheEditPageIsKeptAndListed() {
        StandInServer.startForApp()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_message)
        val termsController = Robolectric.buildActivity(MessageTermsManagerActivity::class.java, fromMessageSettings(main, "设置常用语")).setup()
        val terms = termsController.get()
        layout(terms)
        // the phrases tab is the one shown
        assertEquals(1, terms.findViewById<ViewPager2>(R.id.vp_terms).currentItem)
        idle { terms.supportFragmentManager.fragments.any { it is MessageCommonPhrasesManagerFragment && it.view != null } }
        val tab = terms.supportFragmentManager.fragments.filterIsInstance<MessageCommonPhrasesManagerFragment>().single()

        // the tab's add button opens the edit page
        tab.requireView().findViewById<View>(R.id.tv_add).performClick()
        termsController.pause()
        val edit = Robolectric.buildActivity(EditMessageTermActivity::class.java, next()).setup().get()
        val input = edit.findViewById<EditText>(R.id.et_common_phrase)
        val save = edit.findViewById<TextView>(R.id.tv_save)

        // a text not starting with two letters or characters is refused before anything is sent
        input.setText("12点到工地")
        save.performClick()
        idle()
        assertTrue(MessageEndpoints.commonPhrases.isEmpty())

        input.setText("明天早上七点到工地集合")
        save.performClick()
        idle { edit.isFinishing }
        assertTrue(edit.isFinishing)
        val id = MessageEndpoints.commonPhrases.entries.single { it.value == "明天早上七点到工地集合" }.key
        // the store refuses the main thread
        val kept = Executors.newSingleThreadExecutor().submit<List<JgjMessageShortcutPo>> {
            DBMessageShortcutRepository.getInstance().queryAll(UserManager.getUserRole())
        }.get()
        assertEquals(listOf(id.toInt() to "明天早上七点到工地集合"), kept.map { it.commonPhraseId to it.word })

        // back on the terms page, the tab lists it
        termsController.resume()
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.rv_common_phrases)
        idle { layout(terms); rv.childCount > 0 }
        assertEquals("明天早上七点到工地集合", rv.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun theClosedSwitchLeavesTheListsToTapAndOnceOpenedANewChatSendsThePickedGreeting() {
        useStandInHosts()
        val phone = "13800009961"
        signInThroughLoginPage(phone)
        CommonEndpoints.grantBeans(phone, 3)
        postToStandIn("standin/chat/greeting", mapOf("category" to "通用", "word" to "你好"))
        postToStandIn("standin/chat/greeting", mapOf("category" to "求职", "word" to "老板好，我做焊工八年了"))
        // a recruitment on the find-work tab (its work type the hot one), its publisher with an account
        UserEndpoints.uidsByPhone["13900000161"] = 9661
        val description = "德阳旌阳区钢结构厂房招焊工两名"
        postRecruitment("13900000161", description, linkman = "杨老板")
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "泥工")) }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_message)
        // the message tab's settings lead to the greetings page
        fun openGreetings(): Pair<MessageTermsManagerActivity, View> {
            val page = Robolectric.buildActivity(MessageTermsManagerActivity::class.java, fromMessageSettings(main, "设置打招呼语")).setup().get()
            assertEquals(0, page.findViewById<ViewPager2>(R.id.vp_terms).currentItem)
            var view: View? = null
            waitFor("the greetings tab") { view = page.supportFragmentManager.fragments.filterIsInstance<MessageGreetingManagerFragment>().firstOrNull()?.view; view != null }
            return page to view!!
        }
        fun RecyclerView.row(text: String) = (0 until childCount).map { getChildAt(it) }
            .firstOrNull { (it.findViewById<TextView>(R.id.tv_content) ?: it as? TextView)?.text?.toString() == text }

        // switch closed: its cover lies over the lists, which take taps; the greeting tapped is the one in use
        val (page, greetings) = openGreetings()
        val switch = greetings.findViewById<SwitchView>(R.id.switch_view_greeting)
        tap(page, onScreen(page) { greetings.findViewById<RecyclerView>(R.id.rv_greeting_categories).row("求职") })
        assertFalse(switch.isOpened)
        val picked = synchronized(MessageEndpoints.greetings) { MessageEndpoints.greetings.single { it.word == "老板好，我做焊工八年了" }.id.toString() }
        tap(page, onScreen(page) { greetings.findViewById<RecyclerView>(R.id.rv_greetings).row("老板好，我做焊工八年了") })
        waitFor("the greeting in use kept") { UserEndpoints.profileOf(phone)?.get("chat_hi_word_default_word_idx")?.asString == picked }
        // opened, it is kept: the page opened again reads it open
        tap(page, switch)
        waitFor("the switch opened") { switch.isOpened }
        page.finish()
        val again = openGreetings().second.findViewById<SwitchView>(R.id.switch_view_greeting)
        waitFor("the switch read open") { again.isOpened }

        // the recruitment's 聊一聊 (a bean) opens a new chat, which sends the greeting in use
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_work)
        val detail = openListedRecruitment(main, description)
        waitFor("the detail's buttons", 20_000) { detail.mViewBinding.flBottomChat.visibility == View.VISIBLE }
        detail.mViewBinding.flBottomChat.performClick()
        Robolectric.buildActivity(MessageActivity::class.java, nextStarted(MessageActivity::class.java)).setup()
        waitFor("the greeting sent") {
            synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.filter { it.beUid == 9661L }.flatMap { it.messages } }
                .any { it.data?.asJsonObject?.get("text")?.asString == "老板好，我做焊工八年了" }
        }
    }
}
