package com.torlanex.messageimpl

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.messageimpl.helper.JgjGroupInfoDaoHelper
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.uitls.MessageUnreadNumUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The unread total of the kept conversations reaches the launcher's message tab. */
@RunWith(RobolectricTestRunner::class)
class MessageUnreadBadgeTest {

    private fun group(id: Long, unread: Int, muted: Int = 0) = JgjGroupInfoPo().apply {
        groupId = id; groupName = "g$id"; unreadNum = unread; isNoDisturbed = muted
    }

    /** Runs [block] off the main thread (the database refuses the main thread) and waits for it. */
    private fun <T> background(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    private fun tabText(activity: AppMainActivity, wanted: String): String {
        val label = activity.getString(R.string.appmain_tab_message)
        val bar = activity.findViewById<LinearLayout>(R.id.main_tab_bar)
        val deadline = System.currentTimeMillis() + 10_000
        var text: String
        do {
            shadowOf(Looper.getMainLooper()).idle()
            text = (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }.first { it.startsWith(label) }
            if (text == wanted) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
        return text
    }

    @Test
    fun messageTabShowsTheUnreadTotalOfTheKeptConversations() {
        // the message tab asks the backend for its list too
        StandInServer.startForApp()
        val label = RuntimeEnvironment.getApplication().getString(R.string.appmain_tab_message)
        // the database object outlives a test in this JVM: start from no kept conversations
        background { database.AppDatabase.instance.clearAllTables() }
        background { JgjGroupInfoDaoHelper.insert(listOf(group(1, 2), group(2, 3), group(3, 7, muted = 1), group(4, 0))) }
        val intent = Intent(RuntimeEnvironment.getApplication(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MESSAGE)
        val activity = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        // the no-disturb conversation does not count
        assertEquals("$label 5", tabText(activity, "$label 5"))

        // a conversation read (its count kept as 0) and counted again: the tab follows
        background { JgjGroupInfoDaoHelper.insert(listOf(group(2, 0))) }
        MessageUnreadNumUtils.countTotalUnreadNum()
        assertEquals("$label 2", tabText(activity, "$label 2"))

        // nothing unread: the label alone
        background { JgjGroupInfoDaoHelper.insert(listOf(group(1, 0))) }
        MessageUnreadNumUtils.countTotalUnreadNum()
        assertEquals(label, tabText(activity, label))
    }
}
