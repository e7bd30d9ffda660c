/*
 * Robolectric tests of the find-work tab opened from the launcher, run against an in-process
 * backend started once for the whole class. Each test seeds that backend by posting recruitments
 * or by writing to its shared config and icon-entry tables, then starts the main activity. It
 * polls with waitFor until the child list fragment's adapter or views hold what it expects. Image
 * checks do not load pixels: they read the model of the Glide request kept on an ImageView,
 * through reflection. The @After hook removes the icon-row setting and entries, because the
 * backend and its tables outlive each test.
 */
package com.torlanex.workimpl.ui.findwork

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.google.gson.JsonObject
import com.jz.common.mamanger.SetupConfigManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.ui.findwork.dialog.DialogPerfectHeadPictureSecond
import com.torlanex.workimpl.ui.findwork.adapter.PartTimeJobHomeKingKongAdapter
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.StandInServer
import server.WorkDetailEndpoints

/**
 * Job: the find-work tab, the launcher's first, lists the recruitments the backend holds (posted by
 * the test first, through the publish call the list reads from): a visitor's "全部工作" page shows
 * their rows.
 */
@RunWith(RobolectricTestRunner::class)
class FindWorkTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * Runs after every test, so a later test never sees the icon-row limit or entries that
     * theIconRowShowsEachEntrysIcon wrote.
     */
    @After
    fun forgetIconRow() {
        CommonEndpoints.systemConfig.remove("find_work_king_kong_n")
        synchronized(WorkDetailEndpoints.kingKongs) { WorkDetailEndpoints.kingKongs.clear() }
    }

    /** The URL a view's image was asked from (the request Glide keeps on the view). */
    private fun requestedImage(view: ImageView): Any? {
        // A view Glide never loaded into has no request under this tag, so the result is null.
        // Otherwise the private field model is read, and getDeclaredField throws
        // NoSuchFieldException if the request class has no field of that name.
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) ?: return null
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    /**
     * Depth-first walk that collects texts in child order; EditText and Button count too, being
     * TextViews, and any other leaf view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun theFirstTabListsTheRecruitmentsTheBackendHolds() {
        postRecruitment("13900000061", "绵阳涪城区厂房招焊工两名，包吃住", linkman = "赵老板")
        postRecruitment("13900000062", "德阳旌阳区商场招水电工三名", linkman = "赵老板")
        forgetEarlierViewModelFactory()

        val app = RuntimeEnvironment.getApplication()
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        assertTrue(home.isVisible)
        // no browse task runs: its count-down ring is not shown
        assertEquals(View.GONE, home.mViewBinding.countDownView.visibility)

        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull()
        // Rows without work_info, such as tips or guides, are dropped; a recruitment with no
        // description is named by its title instead.
        fun rows() = page()?.mWorkListAdapter?.data.orEmpty().mapNotNull { it.work_info?.pro_description ?: it.work_info?.pro_title }
        waitFor { rows().any { it.startsWith("绵阳涪城区厂房招焊工") } && rows().any { it.startsWith("德阳旌阳区商场招水电工") } }
        // These repeat the waitFor condition with the listed rows as the failure message, so a
        // failure shows what was actually listed.
        assertTrue(rows().toString(), rows().any { it.startsWith("绵阳涪城区厂房招焊工") })
        assertTrue(rows().toString(), rows().any { it.startsWith("德阳旌阳区商场招水电工") })

        // the rows are on the screen: the list shows their titles
        val list = page()!!.mViewBinding.rvWork
        // An exact 1080 by 4000 measure with no window makes the RecyclerView bind and attach
        // enough rows for both recruitments' titles to be found as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val shown = texts(list)
        assertTrue(shown.toString(), shown.any { it.contains("绵阳") } && shown.any { it.contains("德阳") })
        assertTrue(list.adapter is WorkListFindWorkAdapter)
    }

    @Test
    fun theNewHeadPictureDialogShowsTheSamePictureAfterARotation() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // showDialog is expected to add the fragment under this tag, built from the first
        // activity's hash code. After recreate the restored fragment keeps that tag, even though
        // the new activity's hash code differs.
        val tag = "Activity@${controller.get().hashCode()}"
        DialogPerfectHeadPictureSecond.showDialog(controller.get(), "https://img.example/head.png")
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up through the framework fragmentManager of android.app.Activity, not a support
        // manager, since the host is a plain Activity.
        val dialog = controller.recreate().get().fragmentManager.findFragmentByTag(tag) as DialogPerfectHeadPictureSecond
        assertEquals("https://img.example/head.png", requestedImage(dialog.view.findViewById(com.jz.workimpl.R.id.iv_head_picture)))
    }

    @Test
    fun theIconRowShowsEachEntrysIcon() {
        // The limit is 3 but only one entry is served, so the row is expected to hold exactly one
        // item.
        CommonEndpoints.systemConfig["find_work_king_kong_n"] = "3"
        val entry = JsonObject().apply { addProperty("id", 11); addProperty("name", "找钢筋工"); addProperty("icon", "https://img.example/king-kong/rebar.png"); addProperty("showIdentity", 0) }
        synchronized(WorkDetailEndpoints.kingKongs) { WorkDetailEndpoints.kingKongs[1] = mutableListOf(entry) }
        // The first start only fetches and keeps the backend's settings. The second start below is
        // the one whose row reads the kept limit of 3.
        startFromLauncher()
        // the row's limit comes with the backend's settings, kept for the next start
        waitFor("the backend's settings") { SetupConfigManager.getFindWorkKingKongNConfig() == 3 }
        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        // Takes the first child page that already has a view, because viewTransformer is read from
        // its binding.
        fun row() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull { it.view != null }?.mViewBinding?.viewTransformer?.recyclerView
        waitFor("the icon row") { row()?.adapter?.itemCount == 1 }
        // Lays out the row so getChildAt(0) returns a bound item view rather than null.
        layOut(row()!!)
        val icon = row()!!.getChildAt(0).findViewById<ImageView>(com.jz.workimpl.R.id.iv_icon)
        assertEquals("https://img.example/king-kong/rebar.png", requestedImage(icon))
    }

    @Test
    fun thePartTimeIconRowShowsEachEntrysIcon() {
        // The part-time adapter is checked on its own, hosted in a bare Activity, without the
        // launcher or the backend.
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A horizontal LinearLayoutManager lays the entries out side by side, as an icon row shows
        // them.
        val row = RecyclerView(page).apply { layoutManager = LinearLayoutManager(page, LinearLayoutManager.HORIZONTAL, false) }
        row.adapter = PartTimeJobHomeKingKongAdapter().apply { addNewDataList(listOf(KingKongConfigBean(id = 12, name = "日结零工", icon = "https://img.example/king-kong/daily.png"))) }
        page.setContentView(row)
        layOut(row)
        val icon = row.getChildAt(0).findViewById<ImageView>(com.jz.workimpl.R.id.iv_icon)
        assertEquals("https://img.example/king-kong/daily.png", requestedImage(icon))
    }
}
