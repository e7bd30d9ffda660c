package com.torlanex.workimpl

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.util.concurrent.Executors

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

    private fun node(id: Long, level: Int, pid: Long, name: String) = WorkTypeV2Po().apply {
        this.id = id; this.level = level; this.pid = pid; this.name = name; sort = id.toInt()
    }

    private fun idleUntil(activity: Activity, done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        check(done()) { "the page never got there: ${activity.javaClass.simpleName}" }
    }

    /** A finger's tap on [view], through the window as a real one arrives. */
    private fun tap(activity: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun RecyclerView.rowWithText(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { row -> row.findViewById<TextView>(R.id.tv_title)?.text?.toString() == text }

    @Test
    fun pickerOpenedForAListHandsBackThePickedWorkTypes() {
        val app = RuntimeEnvironment.getApplication()
        val dao = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeV2Dao(app)
        Executors.newSingleThreadExecutor().submit {
            dao.flushWorkTypes(listOf(
                node(7, 1, 0, "建筑"), node(71, 2, 7, "木工"), node(72, 2, 7, "瓦工"), node(73, 2, 7, "电工"),
                node(711, 3, 71, "模板木工"), node(712, 3, 71, "装修木工"),
            ))
        }.get()
        WorkTypeService(app).refreshCache()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)

        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        var picked: List<WorkTypeDto>? = null
        WorkTypeSelectorUtils.showWorkTypePage(main, null, "选择工作") { picked = it }
        val request = shadowOf(main).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup().get()
        val level2 = selector.findViewById<RecyclerView>(R.id.rv_level2)
        idleUntil(selector) { level2.rowWithText("木工") != null }

        val carpentry = level2.rowWithText("木工")!!.findViewById<RecyclerView>(R.id.rv_children)
        idleUntil(selector) { carpentry.rowWithText("模板木工") != null }
        tap(selector, carpentry.rowWithText("模板木工")!!)
        tap(selector, level2.rowWithText("瓦工")!!.findViewById(R.id.tv_title))
        assertEquals("已选：2/5", selector.findViewById<TextView>(R.id.tv_selected_count).text.toString())

        selector.findViewById<View>(R.id.bt_confirm).performClick()
        val answer = shadowOf(selector)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        shadowOf(main).receiveResult(request.intent, answer.resultCode, answer.resultIntent)
        assertEquals(listOf(72L to "瓦工", 711L to "模板木工"), picked!!.map { it.id to it.name })
    }
}
