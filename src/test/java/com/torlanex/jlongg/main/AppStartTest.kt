/*
 * Checks that the launcher intent resolves to AppMainActivity and that the application singleton
 * is the Robolectric application. Setup must bring the page to RESUMED with five labelled tabs,
 * and the find-work page visible first. A new intent carrying EXTRA_TAB then switches the same
 * activity to the message tab and hides find-work.
 */
package com.torlanex.jlongg.main

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.application.UclientApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun programStartsFromItsLauncher() {
        val app = RuntimeEnvironment.getApplication() as UclientApplication
        // getInstance must return the application Robolectric created, not a second copy.
        assertSame(app, UclientApplication.getInstance())
        // The launch intent comes from the manifest's launcher entry for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(AppMainActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(AppMainActivity::class.java, launch).setup()
        val activity = controller.get()
        // setup() drives the activity through create, start and resume, so RESUMED is expected.
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertNotNull(activity.findViewById(R.id.main_container))
        // the tabs that are in: their labels in the bar, the first one's page shown
        val bar = activity.findViewById<android.widget.LinearLayout>(R.id.main_tab_bar)
        // Five tabs, in this exact order, each label read from the bar's TextView children.
        assertEquals(listOf(activity.getString(R.string.appmain_tab_find_work), activity.getString(R.string.appmain_tab_find_worker), activity.getString(R.string.user_tab_record_account), activity.getString(R.string.appmain_tab_message), activity.getString(R.string.appmain_tab_mine)),
            (0 until bar.childCount).map { (bar.getChildAt(it) as android.widget.TextView).text.toString() })
        val findWork = activity.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK)!!
        assertTrue(findWork is com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment && findWork.isVisible)
        // newIntent reuses the running activity, so the find-work fragment still exists but is no
        // longer visible.
        controller.newIntent(Intent(launch).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MESSAGE))
        val message = activity.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE)!!
        assertTrue(message is com.torlanex.messageimpl.ui.fragment.MessageConversationFragment && message.isVisible)
        assertTrue(!findWork.isVisible)
    }
}
