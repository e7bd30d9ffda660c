/*
 * Tests the settings page (UserSetActivity) reached from the mine tab. Three rows open web pages,
 * 检查更新 either reports up to date or shows the update dialog depending on
 * CommonEndpoints.latestVersion, and 账号设置 → 退出登录 signs the user out. settingsPage signs in and
 * taps through AppMainActivity to the page. row finds a settings row by its title, and openedUrl
 * reads the URL from the intent of the next started web activity. Before each test the hosts and
 * view-model factory are reset. After each test latestVersion and the base-URL mapper are cleared,
 * since both are global.
 */
package com.torlanex.jlongg.main.service

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.serviceimpl.TokenManagerImpl
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.userimpl.ui.activity.AccountSettingActivity
import com.torlanex.userimpl.ui.activity.UserSetActivity
import com.torlanex.userimpl.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.CommonEndpoints

/** The settings page's rows that reach the app's services: the web pages, the update check, logging out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SettingsServicesTest {

    /**
     * Runs before each test: requests go to the test backend, and view models from an earlier test
     * are not reused.
     */
    @Before
    fun backend() {
        useStandInHosts()
        forgetEarlierViewModelFactory()
    }

    /**
     * Without this reset, a version set by one test would make the next update check show a
     * dialog, and the URL mapper would keep rewriting hosts.
     */
    @After
    fun plainHostOff() {
        CommonEndpoints.latestVersion = null
        ApiManager.setBaseUrlMapper(null)
    }

    /** From the launcher, signed in: the mine tab's 设置 cell opens the settings page; answers the main page and the settings page. */
    private fun settingsPage(phone: String): Pair<AppMainActivity, UserSetActivity> {
        signInThroughLoginPage(phone)
        // Starting on TAB_MINE puts the my-service block in the layout immediately.
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        val cells = main.findViewById<View>(R.id.layout_func_block_my_service).findViewById<RecyclerView>(R.id.rv_function)
        // The function cells arrive asynchronously, so the test polls until the RecyclerView has
        // children.
        waitFor("the services block") { cells.childCount > 0 }
        // Only laid-out children are searched, and first throws if none is titled 设置.
        touchRow(cells, (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_func_name)?.text?.toString() == "设置" })
        // The cell tap only records a start intent; building UserSetActivity from that intent
        // opens the page.
        return main to Robolectric.buildActivity(UserSetActivity::class.java, nextStarted(UserSetActivity::class.java)).setup().get()
    }

    private fun row(page: UserSetActivity, title: String): View {
        // layOut runs first so the list has child views; otherwise childCount could be 0 and first
        // would throw.
        val rows = page.findViewById<RecyclerView>(R.id.rv_set_view).also { layOut(it) }
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_set_menu_name).text.toString() == title }
    }

    /**
     * H5Activity is loaded by class name and its start intent taken through nextStarted; the URL
     * sits in the H5ParamsBean under H5_PARAMS, and is null if that extra is absent.
     */
    private fun openedUrl(): String? = nextStarted(Class.forName("com.jz.common.webview.H5Activity")).getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)?.h5Url

    /** Job: 联系我们, 用户协议 and 隐私协议 open their web pages; 检查更新 shows the update dialog for a newer version, else says so. */
    @Test
    fun settingsRowsOpenTheirPagesAndCheckForUpdates() {
        val (_, page) = settingsPage("13811170011")
        // Each click starts a web activity whose intent openedUrl consumes before the next click.
        row(page, "联系我们").performClick()
        assertEquals("https://h5.app.example/user/contact-us", openedUrl())
        row(page, "用户协议").performClick()
        assertEquals("https://h5.app.example/agreement/user-service", openedUrl())
        row(page, "隐私协议").performClick()
        assertEquals("https://h5.app.example/agreement/privacy", openedUrl())

        // While latestVersion is null, the check reports the app as up to date.
        row(page, "检查更新").performClick()
        waitFor("the up-to-date message") { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        // A newer, non-forced version makes the next check show the update dialog with its notes.
        CommonEndpoints.latestVersion = CommonEndpoints.Version("9.9.0", "修复已知问题", "http://api.standin.test/apk/9.9.0.apk", force = false)
        row(page, "检查更新").performClick()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.jz.common.R.id.tv_new_version_content)?.text?.toString() == "修复已知问题" }
        // The dialog must also be showing, not merely created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Job: 账号设置 → 退出登录: the user is signed out (no call carries the session's token) and the login page opens. */
    @Test
    fun logoutFromAccountSettings() {
        val (_, page) = settingsPage("13811170012")
        row(page, "账号设置").performClick()
        val account = Robolectric.buildActivity(AccountSettingActivity::class.java, nextStarted(AccountSettingActivity::class.java)).setup().get()
        // Logging out asks for confirmation, and bt_bottom_start in the latest dialog confirms it.
        account.findViewById<View>(R.id.tv_log_out).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_bottom_start).performClick()

        // Signing out completes asynchronously, so the login flag is polled; afterwards no session
        // headers remain.
        waitFor("signed out") { !UclientApplication.isLogin() }
        assertNull(TokenManagerImpl.sessionHeaders())
        // The next started intent must be the login page's, and the account page must be
        // finishing.
        nextStarted(LoginActivity::class.java)
        assertTrue(account.isFinishing)
    }
}
