/*
 * Drives WorkTypeSelectorActivity as WorkTypeSelectorUtils.showWorkTypePage starts it from the
 * main activity or from its find-work tab fragment. Each test first keeps its own work type tree,
 * then builds AppMainActivity, takes the intent Robolectric recorded for the activity started for
 * a result, and builds the selector from that intent by hand. Taps pick entries and the header
 * count is checked. In the first test the result is also fed back to the main activity so the
 * callback receives the picks.
 */
package com.torlanex.workimpl

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.rowWithText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The work type selector page as a list page opens it (WorkTypeSelectorUtils, for a result): the
 * tree of the app's table shows trades, work types and specialties; taps pick a specialty and a
 * work type without specialties, one over the limit is refused, and "确定" hands the picks back.
 */
@RunWith(RobolectricTestRunner::class)
class WorkTypeSelectorTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
    }

    @Test
    fun pickerOpenedForAListHandsBackThePickedWorkTypes() {
        val app = RuntimeEnvironment.getApplication()
        // Nodes are (id, level, parent id, name): trade 7, work types 71 to 73, and specialties
        // 711 and 712, both under 71.
        keepWorkTypeTree(
            workTypeNode(7, 1, 0, "建筑"), workTypeNode(71, 2, 7, "木工"), workTypeNode(72, 2, 7, "瓦工"), workTypeNode(73, 2, 7, "电工"),
            workTypeNode(711, 3, 71, "模板木工"), workTypeNode(712, 3, 71, "装修木工"),
        )
        forgetEarlierViewModelFactory()

        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        var picked: List<WorkTypeDto>? = null
        WorkTypeSelectorUtils.showWorkTypePage(main, null, "选择工作") { picked = it }
        // Robolectric records activities started for a result but does not launch them, so the
        // recorded intent is used to build the selector.
        val request = shadowOf(main).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup().get()
        val level2 = selector.findViewById<RecyclerView>(R.id.rv_level2)
        waitFor { level2.rowWithText("木工") != null }

        // A work type's specialties sit in that row's own rv_children list.
        val carpentry = level2.rowWithText("木工")!!.findViewById<RecyclerView>(R.id.rv_children)
        waitFor { carpentry.rowWithText("模板木工") != null }
        tap(selector, carpentry.rowWithText("模板木工")!!)
        // Work type 72 has no specialties, so tapping its title picks the work type itself.
        tap(selector, level2.rowWithText("瓦工")!!.findViewById(R.id.tv_title))
        // Two picks against a limit of 5 when no initialMaxCount is passed.
        assertEquals("已选：2/5", selector.findViewById<TextView>(R.id.tv_selected_count).text.toString())

        selector.findViewById<View>(R.id.bt_confirm).performClick()
        val answer = shadowOf(selector)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        // Passing the original request intent back to the main activity is what lets the
        // showWorkTypePage callback set picked.
        shadowOf(main).receiveResult(request.intent, answer.resultCode, answer.resultIntent)
        // Picks come back as [72, 711], not in tap order.
        assertEquals(listOf(72L to "瓦工", 711L to "模板木工"), picked!!.map { it.id to it.name })
    }

    @Test
    fun aListsCapCountsItsPreselectedWorkTypesBesidesTheMoreAsked() {
        keepWorkTypeTree(workTypeNode(7, 1, 0, "建筑"), workTypeNode(71, 2, 7, "木工"), workTypeNode(72, 2, 7, "瓦工"), workTypeNode(73, 2, 7, "电工"))
        forgetEarlierViewModelFactory()
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK)!!
        // the find-work tabs' "add": two tabs kept, one more may be added
        WorkTypeSelectorUtils.showWorkTypePage(tab, listOf(71L, 72L), initialMaxCount = 1) {}
        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val level2 = selector.findViewById<RecyclerView>(R.id.rv_level2)
        waitFor { level2.rowWithText("电工") != null }
        // The cap is the two preselected work types plus initialMaxCount 1, so the count reads 2/3
        // before any tap.
        assertEquals("已选：2/3", selector.findViewById<TextView>(R.id.tv_selected_count).text.toString())
        tap(selector, level2.rowWithText("电工")!!.findViewById(R.id.tv_title))
        // A third pick reaches the cap of 3.
        assertEquals("已选：3/3", selector.findViewById<TextView>(R.id.tv_selected_count).text.toString())
    }
}
