/*
 * Exercises AddPersonToTeamActivity in two ways under Robolectric. The first test adds a workmate
 * by hand through DiaLogAddMember, checks the duplicate-phone and duplicate-name prompts, then
 * presses the action button and reads the page's result and the team AccountEndpoints kept. The
 * second test registers PhoneContacts as the contacts provider and follows the phone-contact path.
 * It opens ContactsOfPhoneSelectorActivity, taps a row, and feeds the picker's result back to the
 * first page by hand. Both tests rely on StandInServer, started once per class, for the
 * common-member list and for saving.
 */
package com.torlanex.jlongg.account.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.account.adapter.SelectableContactsAdapter
import com.torlanex.jlongg.main.dialog.DiaLogAddMember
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AccountEndpoints
import server.StandInServer

/** The add-person page (nothing in the program opens it yet: opened as a record page would, for a result). */
@RunWith(RobolectricTestRunner::class)
class AddPersonToTeamTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * Opens the hand-entry dialog, fills in a name and phone, and confirms. The dialog is returned
     * so callers can check whether it stayed open.
     */
    private fun addByHand(activity: Activity, name: String, phone: String): DiaLogAddMember {
        activity.findViewById<android.view.View>(R.id.llAddByHand).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Dialogs shown earlier in the test stay in ShadowDialog's list, so the last
        // DiaLogAddMember still showing is the one just opened.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<DiaLogAddMember>().last { it.isShowing }
        dialog.findViewById<EditText>(R.id.etName).setText(name)
        dialog.findViewById<EditText>(R.id.etPhone).setText(phone)
        dialog.findViewById<Button>(R.id.btConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun handAddedWorkmateIsPickedAndAddedToTheTeam() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddPersonToTeamActivity::class.java)
            .putExtra(AddPersonToTeamActivity.ARG_GROUP_ID, "team-apt")
            .putExtra(AddPersonToTeamActivity.ARG_PROJECT_ID, "31")
            .putExtra(AddPersonToTeamActivity.ARG_CALLER, AddPersonToTeamActivity.CALLER_RECORD_WORK)
        val activity = Robolectric.buildActivity(AddPersonToTeamActivity::class.java, intent).setup().get()
        val action = activity.findViewById<Button>(R.id.btAction)
        // The action label is read only once the common-member list request has reached
        // StandInServer.
        waitFor("the common workmates") { StandInServer.shared.exchanges().any { it.url.contains("service/tally/common-member/list") } }
        // When nothing is picked yet, the label shows the record-work caller's text.
        assertEquals("开始记工", action.text.toString())

        // a workmate typed in becomes a common workmate (the backend gives the uid) and is picked
        val first = addByHand(activity, "赵工甲", "13900000031")
        // After the backend saves the typed workmate, the page picks it, and the label counts 1.
        waitFor("the workmate picked") { action.text.toString() == "添加到班组(1)" }
        assertTrue(!first.isShowing)
        // single fails if the phone was stored zero times or more than once.
        val kept = AccountEndpoints.commonMembers.single { it.telephone == "13900000031" }
        val recent = activity.findViewById<RecyclerView>(R.id.rvRecentPerson).adapter as SelectableContactsAdapter
        // The recent list is read through its adapter, because its rows need not be laid out.
        waitFor("the common workmates again") { (0 until recent.itemCount).any { recent.getItem(it)?.telephone == "13900000031" } }

        // the same phone again: already there; the same name with another phone: asked for a note, nothing posted
        addByHand(activity, "赵工甲", "13900000031")
        // The same phone is rejected with a toast and no second record.
        assertEquals("该用户已存在", ShadowToast.getTextOfLatestToast())
        // The same name with a new phone keeps the dialog open for a note. The count check below
        // shows nothing new was stored under that name.
        val again = addByHand(activity, "赵工甲", "13900000032")
        assertEquals("中国太大，重名的人太多了，加个备注吧！如：王杰（大）", ShadowToast.getTextOfLatestToast())
        assertTrue(again.isShowing)
        again.dismiss()
        assertEquals(1, AccountEndpoints.commonMembers.count { it.name == "赵工甲" })

        // The action adds the picked workmate to team-apt. The page finishes only after that call
        // returns, hence the wait.
        action.performClick()
        waitFor("the page's result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val added = shadowOf(activity).resultIntent.getSerializableExtra(AddPersonToTeamActivity.ARG_SELECTED) as ArrayList<TaxJgjAddrList>
        // The uid handed back is the one the backend gave the stored workmate, so the result and
        // the server agree.
        assertEquals(listOf(kept.uid.toString()), added.map { it.uid })
        assertEquals("team-apt", shadowOf(activity).resultIntent.getStringExtra(AddPersonToTeamActivity.ARG_GROUP_ID))
        // team-apt holds exactly the one phone added by hand; the rejected attempts left no trace.
        assertEquals(listOf("13900000031"), AccountEndpoints.teams.getValue("team-apt").map { it.get("telephone").asString })
    }

    /** The phone's address book as the contacts provider answers it. */
    class PhoneContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns the same four rows, whatever its uri, projection or selection. Two
         * rows are one person with the number written two ways; one row is a landline.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                addRow(arrayOf("周工乙", "139 0000 0041"))
                addRow(arrayOf("周工乙", "+8613900000041"))
                addRow(arrayOf("吴工丙", "13900000042"))
                addRow(arrayOf("座机", "010-88886666"))
            }
        /**
         * Writes change nothing and report zero rows, since only reads are used.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun phoneContactPickedBecomesACommonWorkmateAndIsPicked() {
        val app = RuntimeEnvironment.getApplication()
        // Registering under ContactsContract.AUTHORITY routes the page's contact queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        // Granted up front, so no runtime permission request stands between the tap and the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val intent = Intent(app, AddPersonToTeamActivity::class.java).putExtra(AddPersonToTeamActivity.ARG_GROUP_ID, "team-contacts")
        val activity = Robolectric.buildActivity(AddPersonToTeamActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.llAddFromPhoneContact).performClick()
        // The picker is started for a result. Its intent is kept so the result can be delivered
        // back later.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ContactsOfPhoneSelectorActivity::class.java.name, started.intent.component!!.className)

        // Robolectric does not launch the started activity, so the picker is built from the
        // captured intent.
        val picker = Robolectric.buildActivity(ContactsOfPhoneSelectorActivity::class.java, started.intent).setup().get()
        val rv = picker.findViewById<RecyclerView>(R.id.rvContacts)
        // one row per mobile number, by the names' pinyin (吴 W before 周 Z); the landline left out
        waitFor("the phone's contacts") { rv.adapter!!.itemCount == 2 }
        // Measuring and laying out at 480×1200 makes the RecyclerView create child views to touch.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 1200)
        // Child 1 is 周工乙, because rows are ordered 吴 before 周.
        val row = rv.getChildAt(1)
        assertEquals("周工乙", row.findViewById<android.widget.TextView>(R.id.tvName).text.toString())
        // The row is tapped by sending a DOWN then an UP to the list at the row's centre, 40 ms
        // apart.
        val t = SystemClock.uptimeMillis()
        val y = row.top + row.height / 2f
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val add = picker.findViewById<Button>(R.id.btAddToTeam)
        // One contact picked gives a count of 1 in the label.
        assertEquals("添加到常选工友(1)", add.text.toString())
        add.performClick()
        waitFor("the picker's result") { picker.isFinishing }

        // The picker's result code and intent are handed to the first page as if the system
        // delivered them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val action = activity.findViewById<Button>(R.id.btAction)
        waitFor("the contact picked") { action.text.toString() == "添加到班组(1)" }
        // Both forms of 周工乙's number end up as one stored workmate whose phone reads 13900000041.
        assertEquals("13900000041", AccountEndpoints.commonMembers.single { it.name == "周工乙" }.telephone)
    }
}
