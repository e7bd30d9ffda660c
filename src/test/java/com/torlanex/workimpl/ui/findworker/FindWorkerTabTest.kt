package com.torlanex.workimpl.ui.findworker

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.rowWithText
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    /**
     * code defaults to "9301". The work type name and its code are separate fields, so the filter
     * test passes both, using the ids of the stored work type nodes.
     */
    private fun postWorker(uid: Long, name: String, workType: String, code: String = "9301") {
        StandInServer.shared.routes.find("POST", "standin/resume/publish")!!.handler.handle(
            ApiRequest("POST", StandInServer.HOST, "standin/resume/publish", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                addProperty("uid", uid); addProperty("name", name); addProperty("city_code", "510100")
                addProperty("work_type", code); addProperty("work_type_name", workType); addProperty("age", 40)
            }, null))
    }

    /** Job: from the launcher, the find-worker tab lists the workers posted to the backend, newest first. */
    @Test
    fun findWorkerTabListsTheBackendsWorkers() {
        // Posted in this order, so 李师傅 is the newer and is expected first.
        postWorker(700001, "张师傅", "电工")
        postWorker(700002, "李师傅", "木工")

        val app = RuntimeEnvironment.getApplication()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)

        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        assertEquals(true, tab.isVisible)
        var list: RecyclerView? = null
        // The lookup is redone on each poll, because the tab's view may not exist yet. The wait
        // ends once the adapter holds at least two items.
        waitFor { list = tab.view?.findViewById(R.id.rv_list_empty_view); (list?.adapter?.itemCount ?: 0) >= 2 }
        val rv = list!!
        // Measures the list exactly at 720 by 4000 and lays it out so enough rows are created to
        // read both names.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 4000)
        val names = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }
        // Keeps only names ending in 师傅 and takes the first two. If the other test ran first, its
        // three workers are older than these two, so newest first still gives 李师傅 then 张师傅.
        assertEquals(listOf("李师傅", "张师傅"), names.filter { it.endsWith("师傅") }.take(2))
    }

    /** Job: 工种 on the find-worker filter picks two work types on the selector page; the filter names them and the list holds their workers only. */
    @Test
    fun twoPickedWorkTypesFilterTheList() {
        // Stores 安装 with three children. Their ids 9311, 9312 and 9313 are the codes the three
        // workers below are posted with.
        keepWorkTypeTree(workTypeNode(93, 1, 0, "安装"), workTypeNode(9311, 2, 93, "管道工"), workTypeNode(9312, 2, 93, "焊工"), workTypeNode(9313, 2, 93, "架子工"))
        postWorker(700021, "钱师傅", "管道工", "9311")
        postWorker(700022, "孙师傅", "焊工", "9312")
        postWorker(700023, "周师傅", "架子工", "9313")
        // the user agreed to the privacy terms (a visitor who has not is asked to sign in first)
        RuntimeEnvironment.getApplication().getSharedPreferences("jlongg", Context.MODE_PRIVATE).edit().putBoolean("is_agree_agreement", true).commit()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_find_worker)
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
        fun names(): List<String> = tab.view?.findViewById<RecyclerView>(R.id.rv_list_empty_view)?.also { layOut(it) }?.let { rv ->
            (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }
        }.orEmpty()
        // Waits for 周师傅, the last one posted, before filtering. A missing name later then means
        // the filter removed it, not that the list was still loading.
        waitFor("the workers", stepMs = 50) { names().contains("周师傅") }

        // The click starts the selector for a result. Idling the main looper runs posted work so
        // the start is recorded.
        tab.view!!.findViewById<View>(R.id.cl_work_type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(main).nextStartedActivityForResult
        // The selector is built from the recorded request's intent, so it receives whatever the
        // tab passed in.
        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup().get()
        val level2 = selector.findViewById<RecyclerView>(R.id.rv_level2)
        waitFor { level2.rowWithText("焊工") != null }
        tap(selector, level2.rowWithText("管道工")!!.findViewById(R.id.tv_title))
        tap(selector, level2.rowWithText("焊工")!!.findViewById(R.id.tv_title))
        selector.findViewById<View>(R.id.bt_confirm).performClick()
        // Hands the selector's result code and intent back to the main activity as the system
        // would. This is how the tab learns the two picks.
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)

        // The label counts the picks: two types chosen reads 已选2个岗位.
        assertEquals("已选2个岗位", tab.view!!.findViewById<TextView>(R.id.tv_work_type).text.toString())
        // An empty list during the reload also lacks 周师傅, so the wait also requires at least one
        // name.
        waitFor("the list of the two work types", stepMs = 50) { !names().contains("周师傅") && names().isNotEmpty() }
        // 孙师傅 was posted after 钱师傅 and comes first. Workers from the first test have code 9301 and
        // are filtered out.
        assertEquals(listOf("孙师傅", "钱师傅"), names().filter { it.endsWith("师傅") })
    }
}
