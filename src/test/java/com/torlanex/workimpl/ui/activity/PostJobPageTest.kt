package com.torlanex.workimpl.ui.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.workdetail.WorkDetailActivity
import com.torlanex.workimpl.widget.postjob.PostJobDetailInputView
import com.torlanex.workimpl.widget.postjob.PostJobInputView
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.jlongg.main.keepWorkTypeTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import server.WorkEndpoints

/**
 * The publish page from the program's start: the signed-in user opens one of their recruitments from
 * "my recruitments" (mine tab, 职位管理), taps 修改 on its detail, and the publish page opens on it;
 * the user picks another work type and writes the detail (another contact phone would first need its
 * code) and submits; the backend keeps the change on the same recruitment, and the page closes.
 */
@RunWith(RobolectricTestRunner::class)
class PostJobPageTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    @Test
    fun ownRecruitmentIsChangedOnThePublishPageFromItsDetail() {
        val app = UclientApplication.getInstance()
        val phone = "13811160011"
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"), workTypeNode(812, 3, 81, "铝模木工"))
        signInThroughLoginPage(phone)
        val pid = postRecruitment(phone, "望京工地招模板木工3名，包住", workType = "811", addressCode = "110100", linkman = "王工")

        // mine tab → 职位管理 → the recruitment's card → its detail → 修改
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        fun row() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            ?.view?.findViewById<RecyclerView>(R.id.rv_common)?.getChildAt(0)
        waitFor { row() != null }
        row()!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == WorkDetailActivity::class.java.name }
        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val bar = detail.findViewById<LinearLayout>(R.id.ll_bottom_mine)
        fun modify() = (0 until bar.childCount).map { bar.getChildAt(it) }.firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == "修改" }
        waitFor { modify() != null }
        modify()!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == PostJobActivity::class.java.name }
        val page = Robolectric.buildActivity(PostJobActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        // the page holds the recruitment: its work type, detail and contact
        val workType = page.findViewById<View>(R.id.select_work_type)
        fun shownWorkType() = (workType as LinearLayout).getChildAt(1).let { (it as TextView).text.toString() }
        waitFor { shownWorkType() == "模板木工" }
        val input = page.findViewById<PostJobDetailInputView>(R.id.input_detail)
        assertEquals("望京工地招模板木工3名，包住", input.text.toString())
        assertEquals("王工", page.findViewById<PostJobInputView>(R.id.input_contact).text.toString())

        // another work type on the selector page, then the new detail
        workType.performClick()
        pickSpecialties(page, "木工", "模板木工", "铝模木工")
        waitFor { shownWorkType() == "铝模木工" }
        input.setText("望京工地招铝模木工5名，包吃住")
        val post = page.findViewById<TextView>(R.id.bt_post)
        assertTrue(post.isEnabled)
        // another phone than the account's asks for its code first
        val telephone = page.findViewById<PostJobInputView>(R.id.input_telephone)
        telephone.setText("13911112222")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_verification_code).visibility)
        assertFalse(post.isEnabled)
        telephone.setText(phone)
        assertTrue(post.isEnabled)
        post.performClick()

        waitFor { page.isFinishing || synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.any { it.pid == pid && it.description.contains("铝模") } } }
        val kept = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.phone == phone } }
        assertEquals(listOf(pid to "望京工地招铝模木工5名，包吃住"), kept.map { it.pid to it.description })
        assertEquals(listOf(812L), kept.single().workTypes.map { it.first })
        waitFor("the publish page to close after the change", 10_000) { page.isFinishing }
    }
}
