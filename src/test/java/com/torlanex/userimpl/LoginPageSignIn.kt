package com.torlanex.userimpl

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.login.LoginActivity
import com.user.UserARouteNavigationUtil
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer

internal fun smsCode(phone: String): String? = StandInServer.shared.routes.find("GET", "standin/sms")!!.handler.handle(
    ApiRequest("GET", StandInServer.HOST, "standin/sms", emptyMap(), mapOf("phone" to phone), emptyMap(), JsonObject(), null)
)!!.asJsonObject.getAsJsonArray("list").firstOrNull()?.asJsonObject?.get("code")?.asString

/** Signs [phone] in from the program's start, as the main page opens the login page. */
internal fun signInThroughLoginPage(phone: String) {
    Robolectric.buildActivity(AppMainActivity::class.java).setup()
    UserARouteNavigationUtil.startLoginActivity()
    val intent = shadowOf(UclientApplication.getInstance()).nextStartedActivity
    val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    assertFalse(UclientApplication.isLogin())

    login.findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
    login.findViewById<CheckBox>(R.id.cbRead).isChecked = true
    // The code button ignores a tap within 500 ms of the one before (StrUtil.isFastDoubleClick),
    // and the test before may have tapped it just now.
    Thread.sleep(500)
    login.findViewById<TextView>(R.id.tvNoteCode).performClick()
    waitFor { smsCode(phone) != null }
    login.findViewById<EditText>(R.id.etVerificationCode).setText(smsCode(phone))
    login.findViewById<TextView>(R.id.ctvLogin).performClick()
    waitFor { UclientApplication.isLogin() }
}
