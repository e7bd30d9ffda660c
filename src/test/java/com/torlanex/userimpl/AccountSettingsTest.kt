package com.torlanex.userimpl

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jz.common.mamanger.UserManager
import com.jz.userimpl.R
import com.jz.basic.network.ApiManager
import com.torlanex.jlongg.new_base_ui.model.UserSettingApiEncrypt
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.startFromLauncher
import android.os.SystemClock
import android.view.MotionEvent
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.AccountSettingActivity
import com.torlanex.userimpl.ui.activity.UpdateTelFirstNewActivity
import com.torlanex.userimpl.ui.activity.UserSetActivity
import com.torlanex.userimpl.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiRequest
import server.GlobalCodes
import server.StandInServer

/** 我的 → 设置 → 账号设置, signed in: logging out, changing the phone number, linking WeChat. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        forgetEarlierViewModelFactory()
    }

    private fun selfInfo(token: String?): Pair<Int, String?> {
        val c = java.net.URL("http://mapi.${StandInServer.HOST}/service/user/self/info").openConnection() as java.net.HttpURLConnection
        token?.let { c.setRequestProperty("token", it) }
        val answer = com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
        return answer.get("code").asInt to answer.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.getAsJsonObject("user_profile")?.get("telephone")?.asString
    }

    /** From the launcher's mine tab: 设置, then 账号设置. */
    private fun accountSettings(): AccountSettingActivity {
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val cells = main.findViewById<View>(R.id.layout_func_block_my_service).findViewById<RecyclerView>(R.id.rv_function)
        waitFor("the mine tab's cells") { cells.childCount > 0 }
        // The cell list takes taps from touches.
        val cell = (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_func_name)?.text?.toString() == "设置" }
        val time = SystemClock.uptimeMillis()
        cells.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        cells.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        val settings = Robolectric.buildActivity(UserSetActivity::class.java, nextStarted(UserSetActivity::class.java)).setup().get()
        val rows = settings.findViewById<RecyclerView>(R.id.rv_set_view)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_set_menu_name).text.toString() == "账号设置" }.performClick()
        return Robolectric.buildActivity(AccountSettingActivity::class.java, nextStarted(AccountSettingActivity::class.java)).setup().get()
    }

    @Test
    fun logOutEndsTheSession() {
        signInThroughLoginPage("13822240001")
        val token = com.torlanex.userimpl.serviceimpl.TokenManagerImpl.sessionHeaders()?.get("token")
        assertEquals(GlobalCodes.OK, selfInfo(token).first)
        val page = accountSettings()
        page.findViewById<View>(R.id.tv_log_out).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_bottom_start).performClick()
        waitFor("the logout") { page.isFinishing }
        assertFalse(UclientApplication.isLogin())
        assertEquals(GlobalCodes.TOKEN_INVALID, selfInfo(token).first)
        nextStarted(LoginActivity::class.java)
    }

    @Test
    fun phoneChangedAfterTheOldNumbersCode() {
        val old = "13822240011"
        val new = "13822240012"
        signInThroughLoginPage(old)
        val token = com.torlanex.userimpl.serviceimpl.TokenManagerImpl.sessionHeaders()?.get("token")
        val uid = UserManager.getUserId()
        val settings = accountSettings()
        val rows = settings.findViewById<RecyclerView>(R.id.rv_account_setting)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_set_menu_name).text.toString() == "更换手机号" }.performClick()
        val page = Robolectric.buildActivity(UpdateTelFirstNewActivity::class.java, nextStarted(UpdateTelFirstNewActivity::class.java)).setup().get()
        val phone = page.findViewById<EditText>(R.id.et_phone)
        val code = page.findViewById<EditText>(R.id.et_msg_code)
        val button = page.findViewById<TextView>(R.id.btn_bottom)

        // First step: the code goes to the old number.
        assertEquals(old, phone.text.toString())
        val loginCode = smsCode(old)
        page.findViewById<View>(R.id.tv_msg_code).performClick()
        waitFor("the old number's code") { smsCode(old) != loginCode }
        code.setText(smsCode(old))
        button.performClick()
        waitFor("the second step") { button.text.toString() == "确认更换" }

        // Second step: a wrong code for the new number is refused, the right one changes the number.
        phone.setText(new)
        page.findViewById<View>(R.id.tv_msg_code).performClick()
        waitFor("the new number's code") { smsCode(new) != null }
        code.setText(if (smsCode(new) == "000000") "111111" else "000000")
        val before = StandInServer.shared.exchanges().lastOrNull()
        button.performClick()
        // the exchanges since the tap (the stand-in keeps the latest 100; other pages' calls come in between)
        waitFor("the refusal") { StandInServer.shared.exchanges().let { all -> all.drop(all.indexOf(before) + 1) }.any { it.url.contains("modify/telephone") } }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(page.isFinishing)
        assertEquals(old, selfInfo(token).second)

        code.setText(smsCode(new))
        button.performClick()
        waitFor("the change") { page.isFinishing }
        assertEquals(UpdateTelFirstNewActivity.UPDATE_TEL_SUCCESS, shadowOf(page).resultCode)
        assertEquals(new, UserManager.getUserPhone())
        assertEquals(new, selfInfo(token).second)
        // The next login: the login page offers the new number, which signs in the same account.
        assertEquals(new, com.torlanex.userimpl.ui.login.v2.LoginServiceUtil.getLoginPhoneNumber())
        fun call(path: String, body: JsonObject) = StandInServer.shared.routes.find("POST", path)!!.handler
            .handle(ApiRequest("POST", StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, null))!!.asJsonObject
        call("service/auth/vcode", JsonObject().apply { addProperty("phone", new); addProperty("type", 1) })
        val again = call("service/auth/login", JsonObject().apply { addProperty("login_mode", 1); addProperty("tel", new); addProperty("code", smsCode(new)) })
        assertEquals(uid, again.get("uid").asString)
    }

    @Test
    fun weChatLinkedToTheAccountSignsItIn() {
        val phone = "13822240021"
        weChatBoundAccount("13822240022", "wx-union-taken")
        signInThroughLoginPage(phone)
        installWeChat()
        val rows = accountSettings().findViewById<RecyclerView>(R.id.rv_account_setting)
        fun linkWeChatAs(unionId: String) {
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_set_menu_name).text.toString() == "关联微信" }.performClick()
            weChatAnswers(weChatAsked(), weChatCodeOf(unionId))
        }
        fun weChatLogin(unionId: String) = StandInServer.shared.routes.find("POST", "service/auth/login")!!.handler.handle(ApiRequest("POST", StandInServer.HOST,
            "service/auth/login", emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("login_mode", 3); addProperty("code", weChatCodeOf(unionId)); addProperty("appid", "wx") }, null))!!.asJsonObject

        // A WeChat user bound to another account is refused with the backend's word.
        linkWeChatAs("wx-union-taken")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "该微信已绑定其他账号" }
        assertEquals("13822240022", weChatLogin("wx-union-taken").get("telephone").asString)

        linkWeChatAs("wx-union-21")
        waitFor("the link") { ShadowToast.getTextOfLatestToast() == "关联成功" }
        // That WeChat user's login now signs this account in.
        assertEquals(phone, weChatLogin("wx-union-21").get("telephone").asString)
    }

    /** The shell's encrypted account cancellation called without arguments, as it allows: the account is cancelled. */
    @Test
    fun cancellationWithoutArgumentsCancelsTheAccount() {
        signInThroughLoginPage("13822240031")
        assertTrue(ApiManager.getAnnotationApiService(UserSettingApiEncrypt::class.java).accountCancellation().blockingFirst().success())
    }
}
