package com.torlanex.workimpl

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.workimpl.R
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureModifyRecruitActivity
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.chooseEmployersSide
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.CommonEndpoints
import server.StandInServer
import server.WorkEndpoints

/**
 * Changing a recruitment from the program's start: the user's recruitment (published through the
 * app's call, then marked full) shows 修改 in "my recruitments" (mine tab, 职位管理); the change page
 * opens on it with its work type, place and text; the new text is published and the backend keeps
 * it on the same recruitment, at its district.
 */
@RunWith(RobolectricTestRunner::class)
class ModifyRecruitTest {

    @Before
    fun startBackend() {
        // Runs before forgetEarlierViewModelFactory, and both run before every test in this class,
        // not once for the class.
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    /** From the launcher: mine tab → 职位管理 → the full recruitment's 修改: the change page. */
    private fun openChangePage(): ArchitectureModifyRecruitActivity {
        // The walk starts from the launcher each time, so the second call in
        // workTypeChangedToASpecialtyShowsWhenReopened reloads everything from the backend rather
        // than reusing the first page.
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        tap(main, onScreen(main) { main.findViewById(com.jz.userimpl.R.id.ll_position) })
        // Robolectric only records the intent a tap sends; the activity is built from that
        // recorded intent, and setup() carries it through create, start and resume.
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        // Recomputed on every call: it yields null until the front tab's fragment, its view and
        // the list's first row exist, so it can be polled while the list loads.
        fun row() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            ?.view?.findViewById<RecyclerView>(R.id.rv_common)?.getChildAt(0)
        // The first row is taken because the phone number is fresh to this test, so its one
        // recruitment is the only row.
        tap(mine, onScreen(mine) { row()?.findViewById(R.id.tv_modify) })
        // Built from the intent the 修改 tap recorded, which carries the recruitment to change.
        return Robolectric.buildActivity(ArchitectureModifyRecruitActivity::class.java, nextStarted(ArchitectureModifyRecruitActivity::class.java)).setup().get()
    }

    @Test
    fun workTypeChangedToASpecialtyShowsWhenReopened() {
        val phone = "13811150010"
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"),
            workTypeNode(811, 3, 81, "模板木工"), workTypeNode(812, 3, 81, "木工支模"))
        signInThroughLoginPage(phone)
        // data!! fails the test if the publish answer carries no data; work_info.id is the
        // recruitment's pid, used later to set its tag and to match the kept job.
        val pid = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "望京工地招木工支模3名，包住", telphone = phone, address_code = "110100",
            address = "望京SOHO", work_type = "812", pro_location = "116.48,39.99",
        ).blockingFirst().data!!.work_info.id
        // The call's answer code must be 0 before the page is opened, so a refused tag stops the
        // test here rather than at a missing 修改.
        assertEquals(0, WorkerListRepository.setFullTagStatus(pid.toString(), 0).blockingFirst().code)
        chooseEmployersSide()
        val page = openChangePage()
        // Takes the page as a parameter so the same read works for the first page and for the one
        // opened again afterwards.
        fun shown(p: ArchitectureModifyRecruitActivity) = p.findViewById<View>(R.id.pl_work_type).findViewById<TextView>(R.id.tv_work_type).text.toString()
        // The page fills its fields after it loads the recruitment, so the label is polled until
        // it names work type 812.
        waitFor { shown(page) == "木工支模" }

        // the selector: 木工支模 off, 模板木工 on
        page.findViewById<View>(R.id.pl_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(page, "木工", "木工支模", "模板木工")
        // Checked without waiting: the label is expected to change as soon as pickSpecialties
        // returns.
        assertEquals("模板木工", shown(page))
        page.findViewById<View>(R.id.tv_publish_button).performClick()
        // The page finishing is taken as the sign that the publish call returned.
        waitFor { page.isFinishing }

        // single() throws on zero or several jobs for this phone, so the change must update the
        // one job rather than add a second.
        val kept = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.phone == phone } }
        // Only the id 811 remains; 812, the work type it was published with, is gone.
        assertEquals(listOf(811L), kept.workTypes.map { it.first })
        val again = openChangePage()
        // The reopened page must show the new specialty, which it can only learn from the backend.
        waitFor { shown(again) == "模板木工" }
    }

    @Test
    fun fullRecruitmentIsChangedOnTheChangePage() {
        val phone = "13811150009"
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        // A three-level chain in which each entry's second field is the code of the entry above
        // it: 110105 under 110100 under 110000.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("110000", "1", "北京"), CommonEndpoints.City("110100", "110000", "北京"),
                CommonEndpoints.City("110105", "110100", "朝阳区"))
        }
        signInThroughLoginPage(phone)
        // address_code is the district's code, 110105, not its city's 110100.
        val pid = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "望京工地招模板木工3名，包住", telphone = phone, address_code = "110105",
            address = "望京SOHO", work_type = "811", pro_location = "116.48,39.99",
        ).blockingFirst().data!!.work_info.id
        assertEquals(0, WorkerListRepository.setFullTagStatus(pid.toString(), 0).blockingFirst().code)
        chooseEmployersSide()

        val page = openChangePage()
        // The page shows the work type only after its load, so this wait also gates the text check
        // below.
        waitFor { page.findViewById<View>(R.id.pl_work_type).findViewById<TextView>(R.id.tv_work_type).text.toString() == "模板木工" }
        assertEquals("望京工地招模板木工3名，包住", page.findViewById<EditText>(R.id.et_job_describe).text.toString())
        page.findViewById<EditText>(R.id.et_job_describe).setText("望京工地招模板木工5名，包吃住")
        page.findViewById<View>(R.id.tv_publish_button).performClick()

        waitFor { page.isFinishing }
        val kept = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.phone == phone } }
        // Comparing the whole list proves exactly one job for this phone, carrying the original
        // pid and the new text.
        assertEquals(listOf(pid.toLong() to "望京工地招模板木工5名，包吃住"), kept.map { it.pid to it.description })
        // The work type was not touched on the page and stays 811.
        assertEquals(listOf(811L), kept.single().workTypes.map { it.first })
        // published at a district (朝阳区), it keeps the district's code, not its city's
        assertEquals("110105", kept.single().cityCode)
    }
}
