package com.torlanex.messageimpl

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.MessageEndpoints

/** The message tab's to-do banner: the backend's entries for the signed-in user, each opening its page. */
@RunWith(RobolectricTestRunner::class)
class MessageTabTodoTest {

    @Test
    fun theUsersToDoIsShownAndOpensItsWebPage() {
        useStandInHosts()
        val phone = "13800009940"
        signInThroughLoginPage(phone)
        synchronized(MessageEndpoints.todos) {
            MessageEndpoints.todos += phone to JsonObject().apply {
                addProperty("id", 6); addProperty("title", "完善名片"); addProperty("content", "名片完善后更多老板联系你")
                addProperty("jump_type", 2); addProperty("jump_config", """{"h5_url":"https://h5.app.example/user/card/edit"}""")
            }
        }
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_message)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
        var todo: RecyclerView? = null
        waitFor("the to-do banner") { todo = tab.view?.findViewById<RecyclerView>(R.id.rv_todo)?.also { layOut(it) }; (todo?.childCount ?: 0) > 0 }
        val row = todo!!.getChildAt(0)
        assertEquals("完善名片", row.findViewById<TextView>(R.id.tv_todo_title).text.toString())
        assertEquals("名片完善后更多老板联系你", row.findViewById<TextView>(R.id.tv_todo_content).text.toString())
        touchRow(todo!!, row)
        val page = nextStarted(H5Activity::class.java).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!
        assertEquals("https://h5.app.example/user/card/edit", page.h5Url)
    }
}
