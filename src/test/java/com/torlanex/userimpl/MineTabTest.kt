package com.torlanex.userimpl

import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.userimpl.ui.login.LoginActivity
import com.user.UserARouteNavigationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer
import java.util.concurrent.TimeUnit

/** The mine tab of the launcher, for a user who signed in through the login page: the page shows the backend's profile. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * androidx keeps the first Application its AndroidViewModelFactory was asked for (one per process
     * on a phone); Robolectric makes one per test, so an earlier test's would reach this page's view model.
     */
    @Before
    fun forgetEarlierApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15)
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun smsCode(phone: String): String? = StandInServer.shared.routes.find("GET", "standin/sms")!!.handler.handle(
        ApiRequest("GET", StandInServer.HOST, "standin/sms", emptyMap(), mapOf("phone" to phone), emptyMap(), JsonObject(), null)
    )!!.asJsonObject.getAsJsonArray("list").firstOrNull()?.asJsonObject?.get("code")?.asString

    @Test
    fun mineTabShowsSignedInUser() {
        val phone = "13811120001"
        Robolectric.buildActivity(AppMainActivity::class.java).setup()
        UserARouteNavigationUtil.startLoginActivity()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(UclientApplication.getInstance()).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
        login.findViewById<CheckBox>(R.id.cbRead).isChecked = true
        login.findViewById<TextView>(R.id.tvNoteCode).performClick()
        waitFor { smsCode(phone) != null }
        login.findViewById<EditText>(R.id.etVerificationCode).setText(smsCode(phone))
        login.findViewById<TextView>(R.id.ctvLogin).performClick()
        waitFor { UclientApplication.isLogin() }

        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        val name = main.findViewById<TextView>(R.id.tv_name)
        val phoneView = main.findViewById<TextView>(R.id.tv_phone)
        waitFor { phoneView.text.contains("*****") }
        assertTrue(name.isShown)
        assertEquals("用户00...", name.text.toString())
        assertEquals("手机号 : 138*****001", phoneView.text.toString())
    }
}
