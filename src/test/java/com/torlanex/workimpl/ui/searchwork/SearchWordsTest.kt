package com.torlanex.workimpl.ui.searchwork

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.CommonEndpoints
import server.FindsideEndpoints
import server.StandInServer

/** 搜索 from the find-work tab: the page offers what users searched most (热门搜索) and the work types of the details the user opened (猜你想搜). */
@RunWith(RobolectricTestRunner::class)
class SearchWordsTest {

    /**
     * Collects, depth first, the text of every TextView under the view, EditText included. Views
     * that are neither a group nor a TextView add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * GET params go into the query map, and POST params become properties of the JSON body. The
     * user argument is the acting user the handler sees.
     */
    private fun call(method: String, path: String, params: Map<String, String>, user: String) =
        StandInServer.shared.routes.find(method, path)!!.handler.handle(ApiRequest(method, StandInServer.HOST, path, emptyMap(),
            if (method == "GET") params else emptyMap(), emptyMap(), JsonObject().apply { if (method == "POST") params.forEach { (k, v) -> addProperty(k, v) } }, user))

    /** Job: another user searched 钢筋 twice and 木工 once; this user opened a 钢筋工 recruitment: the search page offers them. */
    @Test
    fun theSearchPageOffersTheWordsSearchedAndTheWorkTypesOfTheDetailsOpened() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        // Maps id 9403 to 钢筋工 under the map's lock, so the recruitment posted with that type has a
        // name.
        synchronized(CommonEndpoints.workTypes) { CommonEndpoints.workTypes[9403] = "钢筋工" }
        val pid = postRecruitment("13900000111", "雅安雨城区工地招钢筋工两名", workType = "9403")
        // The other user's searches give 钢筋 a count of two and 木工 a count of one, so 钢筋 should
        // rank first among hot searches.
        repeat(2) { call("POST", "service/jobs/search", mapOf("search_text" to "钢筋"), "13900000112") }
        call("POST", "service/jobs/search", mapOf("search_text" to "木工"), "13900000112")
        val phone = "13811140111"
        signInThroughLoginPage(phone)
        // This user opens the 钢筋工 recruitment, which is where 猜你想搜 should take 钢筋工 from.
        call("GET", "service/jobs/detail", mapOf("pid" to pid.toString()), phone)

        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        // Waits until the search entry is shown, so the click lands on a visible view.
        waitFor("搜索", stepMs = 50) { home.view?.findViewById<View>(R.id.ll_search_work)?.isShown == true }
        home.requireView().findViewById<View>(R.id.ll_search_work).performClick()
        val search = Robolectric.buildActivity(SearchWorkActivity::class.java, nextStarted(SearchWorkActivity::class.java)).setup().get()
        // each row of the list [id] as its adapter binds it (the lists wrap their rows in a flexbox)
        fun shown(id: Int): List<String> {
            val list = search.findViewById<RecyclerView>(id)
            // The unchecked cast lets createViewHolder and bindViewHolder be called with a plain
            // ViewHolder type.
            @Suppress("UNCHECKED_CAST") val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Binds each item into its own fresh holder instead of reading laid-out rows. Every
            // item is read whatever the list's size, and each row's texts are joined into one
            // string.
            return (0 until rows.itemCount).map { i -> rows.createViewHolder(list, rows.getItemViewType(i)).also { rows.bindViewHolder(it, i) } }
                .map { texts(it.itemView).joinToString("") }
        }
        waitFor("热门搜索") { shown(R.id.rv_hot).isNotEmpty() }
        val hot = shown(R.id.rv_hot)
        // 钢筋's index must be 0 or more and less than 木工's. For example, [钢筋, 木工] gives 0 in 0
        // until 1 and passes. If 木工 is missing, its index is -1, the range is empty, and the check
        // fails.
        assertTrue(hot.toString(), hot.indexOf("钢筋") in 0 until hot.indexOf("木工"))
        waitFor("猜你想搜") { "钢筋工" in shown(R.id.rv_guess) }
    }

    /** Job: the tab's work type is 木工 (the hot one); 搜索 from it and a word searched: the results' work type filter reads 木工, as it searches. */
    @Test
    fun theSearchFromTheTabShowsTheTabsWorkType() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        // Adds 建筑 with its child 木工 under the tree's lock. The hot ids below name 9401, the 木工
        // node.
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "木工")) }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        signInThroughLoginPage("13811140112")
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        // Polls the tab's view model until its last selected work types include 木工, before opening
        // search.
        waitFor("the tab's work type", stepMs = 50) { home.mViewModel.mLastSelectWorkTypeList.any { it.name == "木工" } }
        tap(main, onScreen(main) { home.view?.findViewById(R.id.ll_search_work) })
        val search = Robolectric.buildActivity(SearchWorkActivity::class.java, nextStarted(SearchWorkActivity::class.java)).setup().get()
        search.findViewById<EditText>(R.id.et_input).setText("木工")
        // The search is run with the word typed. The work type label is read right after the tap.
        tap(search, onScreen(search) { search.findViewById(R.id.tv_search) })
        assertEquals("木工", search.findViewById<TextView>(R.id.tv_work_type).text.toString())
    }

    @After
    fun forgetWorkTypes() {
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree.clear() }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds.clear() }
    }
}
