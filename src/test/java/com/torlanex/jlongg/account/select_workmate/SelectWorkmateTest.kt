/*
 * Drives SelectWorkmateActivity under Robolectric with one project and two workmates handed in as
 * extras. The test checks every workmate and sets one wage standard for them all through the batch
 * popup. It then verifies the list rows and the templates AccountEndpoints kept for project 41.
 * Last, it narrows the list with a search, leaves the page, and checks that the result still
 * carries both workmates with the new hours. StandInServer is started once per class so the page's
 * calls have a backend from the first request.
 */
package com.torlanex.jlongg.account.select_workmate

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.db.datacenter.entity.ProList
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AccountEndpoints
import server.StandInServer

/** The wage-standard page for a project's workmates (nothing in the program opens it yet: opened as a record page would). */
@RunWith(RobolectricTestRunner::class)
class SelectWorkmateTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before any test of the class, so the page's requests made during setup are
            // already answered.
            StandInServer.startForApp()
        }
    }

    /**
     * Only uid and real_name are set; every other field of the bean keeps its default.
     */
    private fun person(uid: String, name: String) = TaxJgjAddrList().apply { this.uid = uid; real_name = name }

    @Test
    fun batchStandardIsSetForTheCheckedWorkmates() {
        val pro = ProList().apply { pro_id = "41"; pro_name = "一号楼" }
        // The project goes in as BEAN and the workmates as BEAN1, in the order 4101 then 4102,
        // which is the order the template check below expects back.
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectWorkmateActivity::class.java)
            .putExtra("int_parameter", 1).putExtra("BEAN", pro)
            .putExtra("BEAN1", arrayListOf(person("4101", "钱工"), person("4102", "孙工")))
        val controller = Robolectric.buildActivity(SelectWorkmateActivity::class.java, intent).setup()
        val activity = controller.get()
        // Idling the main looper lets the list bind its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rvWorkmate)
        assertEquals("未设置", list.getChildAt(0).findViewById<TextView>(R.id.tvSetting).text.toString())
        val setting = activity.findViewById<Button>(R.id.btSetting)
        // With no workmate checked yet, the batch button stays disabled.
        assertTrue(!setting.isEnabled)

        activity.findViewById<CheckBox>(R.id.cbCheckAll).performClick()
        // Checking all counts both workmates of BEAN1, so the label carries 2.
        assertEquals("批量设置（2）", setting.text.toString())
        setting.performClick()
        // The batch button opens a PopupWindow rather than a dialog, so it is reached through the
        // application's shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<EditText>(R.id.etWorkHours).setText("8")
        popup.findViewById<EditText>(R.id.etWorkMoney).setText("300")
        popup.findViewById<EditText>(R.id.etOvertime).setText("40")
        popup.findViewById<View>(R.id.btConfirm).performClick()

        // The rows change only after the backend answers the save, hence the wait. A non-breaking
        // space sits between 上班 and the hours.
        waitFor("the standards shown") { list.getChildAt(1)?.findViewById<TextView>(R.id.tvWork)?.text?.toString() == "上班\u00A08小时=1个工，300元/个工" }
        assertEquals("加班\u00A040元/小时", list.getChildAt(0).findViewById<TextView>(R.id.tvOvertimeWork).text.toString())
        // Templates are filtered by pro_id 41 so that ones left by other tests are not counted;
        // one template per workmate is expected, in the order given.
        val kept = AccountEndpoints.templates.filter { it.get("pro_id").asString == "41" }
        assertEquals(listOf("4101", "4102"), kept.map { it.get("be_uid").asString })

        // leaving hands the changed workmates back (result 305), those a search hides too
        activity.findViewById<com.jz.scaffold.edittext.CommonSearchEditTextContainer>(R.id.etSearch).editText.setText("孙")
        // The search for 孙 hides 钱工's row, yet the result still holds both workmates, each with
        // 8.0 hours.
        activity.onBackPressed()
        assertEquals(305, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val back = shadowOf(activity).resultIntent.getSerializableExtra("BEAN1") as ArrayList<TaxJgjAddrList>
        assertEquals(listOf(8.0, 8.0), back.map { it.tpl_info_first.work_hours_to_workday })
    }
}
