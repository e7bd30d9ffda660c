package com.torlanex.userimpl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.userimpl.repo.LoginRepository
import com.user.UserARouteNavigationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiError
import server.ApiRequest
import server.StandInServer

/**
 * Finding back an account from the login page: the old number, not verified by real name, the
 * contact it talked to and that contact's number, then the new number with the code sent to it.
 * The account then signs in with the new number only.
 */
@RunWith(RobolectricTestRunner::class)
class FindBackAccountTest {

    /**
     * OLD is the account's number before the move, NEW the number after it, and CONTACT the number
     * the recovery step asks for.
     */
    companion object {
        private const val OLD = "13800005678"
        private const val NEW = "13800008765"
        private const val CONTACT = "13900002222"

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before any test in the class; call() and lastCode() look routes up in
            // StandInServer.shared, and the !! there throws if find() returns null.
            StandInServer.startForApp()
        }
    }

    private fun call(method: String, path: String, vararg params: Pair<String, String>): JsonElement? {
        val body = JsonObject().apply { params.forEach { (k, v) -> addProperty(k, v) } }
        return StandInServer.shared.routes.find(method, path)!!.handler.handle(
            ApiRequest(method, StandInServer.HOST, path, emptyMap(), params.toMap(), emptyMap(), body, null)
        )
    }

    private fun lastCode(phone: String): String =
        call("GET", "standin/sms", "phone" to phone)!!.asJsonObject.getAsJsonArray("list")[0].asJsonObject.get("code").asString

    /**
     * Pumps the main looper until the condition holds or 15 s pass, sleeping 50 ms between rounds.
     * It returns silently on timeout, so callers assert afterwards. With the default condition it
     * pumps exactly once.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 15_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Each call pops one intent from the application's started-activity queue, and returns null
     * once the queue is empty.
     */
    private fun next(): Intent? = shadowOf(UclientApplication.getInstance()).nextStartedActivity

    /**
     * Fails on a class-name mismatch when the flow lands on an unexpected page, before that
     * activity is built.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun accountMovesToTheNewNumber() {
        // The account, made by its first login through the app's API, and a contact it talked to.
        call("POST", "service/auth/vcode", "phone" to OLD)
        // Login mode 1 with the code just sent to OLD; blockingFirst waits for the repository's
        // first emission.
        val login = LoginRepository().performLogin(mapOf("login_mode" to 1, "tel" to OLD, "code" to lastCode(OLD))).blockingFirst()
        assertTrue(login.success())
        call("POST", "standin/user/contact", "phone" to OLD, "name" to "老周", "contact_phone" to CONTACT)

        Robolectric.buildActivity(AppMainActivity::class.java).setup()
        UserARouteNavigationUtil.startLoginActivity()
        val loginPage = open(com.torlanex.userimpl.ui.login.LoginActivity::class.java, next()!!)
        // The click queues the recovery start page's intent, which next() pops below.
        loginPage.findViewById<android.view.View>(R.id.tv_retrieve_account).performClick()

        val start = open(com.torlanex.userimpl.ui.findbackaccount.FindBackAccountActivity::class.java, next()!!)
        start.findViewById<EditText>(R.id.et_phone).setText(OLD)
        start.findViewById<android.view.View>(R.id.btn_bottom).performClick()

        val step1 = open(com.torlanex.userimpl.ui.findbackaccount.FindBackAccountStep1Activity::class.java, next()!!)
        step1.findViewById<android.view.View>(R.id.view_uncertified).performClick()
        step1.findViewById<android.view.View>(R.id.btn_bottom).performClick()

        val step2 = open(com.torlanex.userimpl.ui.findbackaccount.FindBackAccountStep2Activity::class.java, next()!!)
        val options = step2.findViewById<ViewGroup>(R.id.ll_options)
        idle { options.childCount > 0 }
        assertEquals(1, options.childCount)
        options.getChildAt(0).performClick()
        step2.findViewById<android.view.View>(R.id.btn_bottom).performClick()

        val step4 = open(com.torlanex.userimpl.ui.findbackaccount.FindBackAccountStep4Activity::class.java, next()!!)
        step4.findViewById<EditText>(R.id.et_phone).setText(CONTACT)
        step4.findViewById<android.view.View>(R.id.btn_bottom).performClick()
        var update: Intent? = null
        // The intent is kept from inside the poll, because calling next() again would pop a
        // different intent or null.
        idle { next()?.also { update = it } != null }

        val last = open(com.torlanex.userimpl.ui.findbackaccount.AccountUpdatePhoneActivity::class.java, update!!)
        last.findViewById<EditText>(R.id.et_phone).setText(NEW)
        last.findViewById<android.view.View>(R.id.tv_msg_code).performClick()
        // Polls until a code for NEW exists; lastCode throws while that list is still empty.
        idle { runCatching { lastCode(NEW) }.isSuccess }
        last.findViewById<EditText>(R.id.et_msg_code).setText(lastCode(NEW))
        last.findViewById<android.view.View>(R.id.btn_bottom).performClick()
        idle { last.isFinishing }
        assertTrue(last.isFinishing)

        // The old number has no account any more.
        val gone = runCatching { call("POST", "service/auth/findaccount/getquestion", "telephone" to OLD) }.exceptionOrNull()
        // The handler signals the missing account by throwing ApiError rather than returning error
        // JSON.
        assertTrue(gone is ApiError)
    }
}
