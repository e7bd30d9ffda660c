package com.torlanex.userimpl

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jz.basic.network.ApiManager
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.net.MApiOfUser
import com.torlanex.userimpl.ui.dialog.login.UserLoginDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/**
 * Login with a phone number and a verification code, from the program's start: the main page
 * opens the login page, the code the stand-in sent is typed in, and the user is then signed in.
 */
@RunWith(RobolectricTestRunner::class)
class UserLoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Test
    fun phoneAndCodeSignIn() {
        val phone = "13811110001"
        signInThroughLoginPage(phone)
        assertTrue(UclientApplication.isLogin())
        assertEquals(phone, UserManager.getUserPhone())
    }

    /** The login answer's token is kept (ITokenManager) and the next request sends it: the backend knows the user. */
    @Test
    fun requestAfterLoginCarriesSessionToken() {
        val phone = "13811110002"
        signInThroughLoginPage(phone)
        val info = ApiManager.getAnnotationApiService(MApiOfUser::class.java).queryUserInfoExtra().blockingFirst()
        assertEquals(RespRoot.CODE_SUCCESS, info?.code)
        assertEquals(phone, info?.data?.userPhone())
    }

    /** Before the privacy terms are agreed, the login service shows the login dialog over the main page: phone, code, signed in. */
    @Test
    fun loginDialogFromStartLoginService() {
        val phone = "13811110003"
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        assertFalse(VisitorModeManager.isAgreementAgreed())
        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)!!.showLoginDialog(null)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as UserLoginDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.et_phone_number)!!.setText(phone)
        dialog.findViewById<CheckBox>(R.id.cb_agreement)!!.isChecked = true
        dialog.findViewById<TextView>(R.id.tv_next)!!.performClick()
        waitFor { smsCode(phone) != null }
        val login = dialog.findViewById<TextView>(R.id.tv_login)!!
        assertFalse(login.isEnabled)
        dialog.findViewById<EditText>(R.id.et_verification_code)!!.setText(smsCode(phone))
        assertTrue(login.isEnabled)
        login.performClick()
        waitFor { UclientApplication.isLogin() }
        assertEquals(phone, UserManager.getUserPhone())
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)
    }
}
