/*
 * Runs WeChat login from the launcher. loginPageAskingWeChat installs WeChat, opens the mine tab,
 * taps the user block to start LoginActivity, ticks the terms and taps WeChat login. The
 * WeChatSteps helpers then confirm the compliance prompt, capture the SendAuth request and deliver
 * WeChat's code through WXEntryActivity. One test signs in an account already bound to the WeChat
 * user; the other binds a new WeChat user to a phone, first with a wrong SMS code and then with
 * the right one. The login page's controller is kept in loginPage so it can be destroyed after
 * each test.
 */
package com.torlanex.userimpl

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jz.common.mamanger.UserManager
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** Logging in with WeChat from the mine tab: WeChat's answer reaches the login page through the WeChat entry page. */
@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /** From the launcher: 我的, the user block (signed out) opens the login page; WeChat login with the terms agreed. */
    private var loginPage: org.robolectric.android.controller.ActivityController<LoginActivity>? = null

    /** The closed login page destroyed, as the phone does: its WeChat login no longer listens for WeChat's answers. */
    @After
    fun destroyLoginPage() {
        // loginPage is null when a test failed before the page was built; pause, stop and destroy
        // run in lifecycle order.
        loginPage?.pause()?.stop()?.destroy()
    }

    private fun loginPageAskingWeChat(): Pair<AppMainActivity, LoginActivity> {
        installWeChat()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        // ll_user_info is not yet in the view tree right after openTab, so the test polls for it
        // before clicking.
        waitFor("the mine tab") { main.findViewById<android.view.View>(R.id.ll_user_info) != null }
        main.findViewById<android.view.View>(R.id.ll_user_info).performClick()
        // setup takes the page through create, start and resume; the controller is kept for the
        // teardown.
        loginPage = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(LoginActivity::class.java)).setup()
        val login = loginPage!!.get()
        login.findViewById<CheckBox>(R.id.cbRead).isChecked = true
        login.findViewById<TextView>(R.id.tv_wechat_login).performClick()
        return main to login
    }

    @Test
    fun boundWeChatUserSignsInAndThePageCloses() {
        val phone = "13822230011"
        // The binding is made on the backend before the UI starts, so WeChat's code for the same
        // union id leads straight to a login.
        weChatBoundAccount(phone, "wx-union-bound")
        val (main, login) = loginPageAskingWeChat()
        weChatAnswers(weChatAsked(), weChatCodeOf("wx-union-bound"))
        waitFor("the login page closed") { login.isFinishing }
        assertTrue(UclientApplication.isLogin())
        assertEquals(phone, UserManager.getUserPhone())
        // The mine tab shows the signed-in user.
        val phoneView = main.findViewById<TextView>(R.id.tv_phone)
        // The mine tab masks the phone, keeping the first three and last three digits: 13822230011
        // shows as 138*****011.
        waitFor("the mine tab's user") { phoneView.text.toString() == "手机号 : 138*****011" }
    }

    /**
     * Fills the phone and code fields and taps ctvLogin, as in both attempts of the binding test.
     */
    private fun typeCodeAndLogin(login: LoginActivity, phone: String, code: String) {
        login.findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
        login.findViewById<EditText>(R.id.etVerificationCode).setText(code)
        login.findViewById<TextView>(R.id.ctvLogin).performClick()
    }

    @Test
    fun newWeChatUserBindsAPhone() {
        val phone = "13822230001"
        val (_, login) = loginPageAskingWeChat()
        val req = weChatAsked()
        // snsapi_userinfo is the scope the app put in its request to WeChat.
        assertEquals("snsapi_userinfo", req.scope)
        weChatAnswers(req, weChatCodeOf("wx-union-new"))
        // Not bound yet: the page turns to binding a phone.
        val button = login.findViewById<TextView>(R.id.ctvLogin)
        waitFor("the bind step") { button.text.toString() == "绑定微信并登录" }

        Thread.sleep(500)
        login.findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
        login.findViewById<TextView>(R.id.tvNoteCode).performClick()
        // smsCode reads the code the backend issued for the phone; it stays null until the request
        // started by tvNoteCode has been handled.
        waitFor { smsCode(phone) != null }
        // Picks a code that is sure to differ from the issued one: 111111 when 000000 was issued,
        // otherwise 000000.
        val wrong = if (smsCode(phone) == "000000") "111111" else "000000"
        typeCodeAndLogin(login, phone, wrong)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertFalse(UclientApplication.isLogin())
        // A refused code leaves the user signed out and the page open, so the second attempt runs
        // on the same page.
        assertFalse(login.isFinishing)

        typeCodeAndLogin(login, phone, smsCode(phone)!!)
        waitFor { UclientApplication.isLogin() }
        assertTrue(login.isFinishing)
        assertEquals(phone, UserManager.getUserPhone())
    }
}
