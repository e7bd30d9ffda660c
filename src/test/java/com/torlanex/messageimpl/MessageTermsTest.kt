package com.torlanex.messageimpl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.mamanger.UserManager
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.messageimpl.po.JgjMessageShortcutPo
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.ui.activity.EditMessageTermActivity
import com.torlanex.messageimpl.ui.activity.MessageTermsManagerActivity
import com.torlanex.messageimpl.ui.fragment.MessageCommonPhrasesManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.MessageEndpoints
import server.StandInServer
import java.util.concurrent.Executors

/** The greetings and common phrases page, opened by its route as the chat page's banner link opens it. */
@RunWith(RobolectricTestRunner::class)
class MessageTermsTest {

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

    @Test
    fun aCommonPhraseWrittenOnTheEditPageIsKeptAndListed() {
        StandInServer.startForApp()
        Robolectric.buildActivity(AppMainActivity::class.java).setup()
        ARouter.getInstance().build("/message_impl/ui/message_term_home").withInt("index", 1).navigation()
        val intent = next()
        assertEquals(MessageTermsManagerActivity::class.java.name, intent.component!!.className)
        val termsController = Robolectric.buildActivity(MessageTermsManagerActivity::class.java, intent).setup()
        val terms = termsController.get()
        layout(terms)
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
}
