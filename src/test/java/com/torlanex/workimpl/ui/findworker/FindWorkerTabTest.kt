package com.torlanex.workimpl.ui.findworker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiRequest
import server.StandInServer

/** The find-worker tab (the launcher's second tab): the workers the backend holds, as a visitor sees them. */
@RunWith(RobolectricTestRunner::class)
class FindWorkerTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        forgetEarlierViewModelFactory()
    }

    private fun postWorker(uid: Long, name: String, workType: String) {
        StandInServer.shared.routes.find("POST", "standin/resume/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/resume/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("uid", uid); addProperty("name", name); addProperty("city_code", "510100")
                addProperty("work_type", "9301"); addProperty("work_type_name", workType); addProperty("age", 40)
            }, null))
    }

    /** Job: from the launcher, the find-worker tab lists the workers posted to the backend, newest first. */
    @Test
    fun findWorkerTabListsTheBackendsWorkers() {
        postWorker(700001, "张师傅", "电工")
        postWorker(700002, "李师傅", "木工")

        val app = RuntimeEnvironment.getApplication()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)

        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        assertEquals(true, tab.isVisible)
        var list: RecyclerView? = null
        waitFor { list = tab.view?.findViewById(R.id.rv_list_empty_view); (list?.adapter?.itemCount ?: 0) >= 2 }
        val rv = list!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 4000)
        val names = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }
        assertEquals(listOf("李师傅", "张师傅"), names.filter { it.endsWith("师傅") }.take(2))
    }
}
