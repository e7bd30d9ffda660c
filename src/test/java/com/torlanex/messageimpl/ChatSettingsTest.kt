/*
 * Drives a chat's settings screens and the blacklist through the real UI under Robolectric, and
 * checks each change in the backend records held by MessageEndpoints. Each test opens a paid chat
 * through openPaidChat and taps its way from screen to screen. Each new screen is built with
 * Robolectric from the intent that nextStarted returns, so it gets the extras its caller passed.
 * The backend is read only through waitFor polls, because the requests a tap sends finish after
 * the tap returns. freshSocketManager runs before each test and endChat after it.
 */
package com.torlanex.messageimpl

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.activity.BlacklistManagementActivity
import com.torlanex.messageimpl.ui.activity.MessageManageActivity
import com.torlanex.userimpl.ui.activity.ShieldFilterSettingActivity
import com.torlanex.userimpl.ui.activity.UserSetActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.MessageEndpoints

/** A chat's settings (pin, mute, block) from its page, and the blacklist from the user's settings. */
@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {

    /**
     * Runs before every test and pairs with endChat after it, so each test begins from what
     * freshSocketManager sets up rather than from the previous test's chat.
     */
    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /**
     * Finds the backend's conversation with the other side's uid while holding the list's lock.
     * first throws if no such chat exists yet, so call it only after openPaidChat.
     */
    private fun chatWith(uid: Long) = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == uid } }

    /**
     * Blocking is recorded as a (blocker's phone, blocked uid) pair, so a block made under one
     * phone never satisfies this check for another.
     */
    private fun blocked(phone: String, uid: Long) = synchronized(MessageEndpoints.blocked) { (phone to uid) in MessageEndpoints.blocked }

    @Test
    fun aChatIsPinnedMutedAndBlockedFromItsSettings() {
        // Each test uses its own phone and uid, so the backend records left by one test never
        // match the other test's lookups.
        val phone = "13800009951"
        val page = openPaidChat(phone, 9651, "陈工", "明天来面试")
        // The more-actions icon starts MessageManageActivity. Its intent is then taken from
        // nextStarted so the screen is built with the chat's extras.
        page.findViewById<View>(R.id.ivMoreAction).performClick()
        val manage = Robolectric.buildActivity(MessageManageActivity::class.java, nextStarted(MessageManageActivity::class.java)).setup().get()
        // The screen needs a layout pass before tap can hit the switches inside it.
        layOut(manage.window.decorView)
        // the switches' taps reach the backend with the user's session (no 401)
        tap(manage, manage.findViewById<View>(R.id.viewStick).findViewById(R.id.switch_find_recommend_btn))
        waitFor("the chat pinned") { chatWith(9651).sticked == 1 }
        // The pin and mute rows reuse the same switch id. The row view is found first so the right
        // switch is tapped.
        tap(manage, manage.findViewById<View>(R.id.viewDisturb).findViewById(R.id.switch_find_recommend_btn))
        waitFor("the chat muted") { chatWith(9651).noDisturbed == 1 }
        manage.findViewById<View>(R.id.viewBlockUser).performClick()
        // Blocking asks for confirmation first. Only the confirm button in the latest dialog sends
        // the block.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the user blocked") { blocked(phone, 9651) }
    }

    @Test
    fun theBlacklistOpensFromTheSettingsAndTakesSomeoneOff() {
        val phone = "13800009952"
        // Opening the chat creates the conversation at the backend. The page is closed because
        // only that record is needed.
        openPaidChat(phone, 9652, "蒋工", "在吗").finish()
        val chat = chatWith(9652)
        // blockingFirst waits for the response, so the assertion below holds at once with no
        // polling.
        HttpMessageRepository().blockUser(chat.groupId, 9652).blockingFirst()
        assertTrue(blocked(phone, 9652))

        // 我的 → 设置 → 屏蔽过滤设置 → 黑名单管理
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val cells = main.findViewById<View>(com.jz.userimpl.R.id.layout_func_block_my_service).findViewById<RecyclerView>(com.jz.userimpl.R.id.rv_function)
        // Matches only rows the RecyclerView has laid out and attached. It returns null when no
        // attached row's text view reads text.
        fun RecyclerView.rowReading(id: Int, text: String) = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }
        tap(main, onScreen(main) { cells.rowReading(com.jz.userimpl.R.id.tv_func_name, "设置") })
        // Tapping 设置 starts UserSetActivity. setup takes it through create, start and resume so
        // its list fills.
        val settings = Robolectric.buildActivity(UserSetActivity::class.java, nextStarted(UserSetActivity::class.java)).setup().get()
        tap(settings, onScreen(settings) { settings.findViewById<RecyclerView>(com.jz.userimpl.R.id.rv_set_view).rowReading(com.jz.userimpl.R.id.tv_set_menu_name, "屏蔽过滤设置") })
        val filters = Robolectric.buildActivity(ShieldFilterSettingActivity::class.java, nextStarted(ShieldFilterSettingActivity::class.java)).setup().get()
        layOut(filters.window.decorView)
        // The !! fails the test at once if the filter screen's list has no laid-out 黑名单管理 row.
        filters.findViewById<RecyclerView>(com.jz.userimpl.R.id.rv_shield_filter).rowReading(com.jz.userimpl.R.id.tv_title, "黑名单管理")!!.performClick()
        val blacklist = Robolectric.buildActivity(BlacklistManagementActivity::class.java, nextStarted(BlacklistManagementActivity::class.java)).setup().get()

        // the blocked user is listed; 移除 and its confirmation take them off at the backend
        val rows = blacklist.findViewById<RecyclerView>(R.id.rvBlacklist)
        // The list fills after a request, so every poll lays the screen out again. Exactly one row
        // is expected, since this phone has blocked only one user.
        waitFor("the blocked user listed") { layOut(blacklist.window.decorView); rows.childCount == 1 }
        assertEquals("蒋工", rows.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        tap(blacklist, rows.getChildAt(0).findViewById(R.id.tv_item_remove))
        // The removal's confirmation is a scaffold dialog, and its positive button sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById<View>(com.jz.scaffold.R.id.bt_positive).performClick()
        waitFor("the user taken off the blacklist") { !blocked(phone, 9652) }
    }
}
