package com.torlanex.jlongg.main

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torlanex.jlongg.R
import com.torlanex.jlongg.crashhandler.CrashHandlerUtil
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.torlanex.jlongg.main.application.PrivacyConsent
import com.torlanex.jlongg.main.util.CityInfoClientHttpUtil
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.messageimpl.uitls.MessageUnreadNumUtils
import com.torlanex.userimpl.ui.i.IMineUnreadTotalReceiver
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange

/**
 * The launcher: the app's home, a bottom tab bar over one container in which the tabs' fragments are
 * switched by show/hide. Other pages open it with [EXTRA_TAB] to land on a given tab; an intent that
 * reaches the running page (onNewIntent) switches the tab too.
 */
class AppMainActivity : AppCompatActivity(), IMineUnreadTotalReceiver, IWorkSlideDistanceChange {

    /** One tab: its key (the value of [EXTRA_TAB]), its label and how its fragment is made. */
    class Tab(val key: String, val label: Int, val create: () -> Fragment)

    /** The tabs, in the order the bar shows them. */
    private val tabs: List<Tab> = listOf(
        Tab(TAB_FIND_WORK, R.string.appmain_tab_find_work) { com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment() },
        Tab(TAB_FIND_WORKER, R.string.appmain_tab_find_worker) { com.torlanex.workimpl.ui.findworker.FindWorkerFragment() },
        Tab(TAB_RECORD_ACCOUNT, R.string.user_tab_record_account) { com.torlanex.jlongg.account.ui.fragment.RecordWorkFragment() },
        Tab(TAB_MESSAGE, R.string.appmain_tab_message) { MessageConversationFragment() },
        Tab(TAB_MINE, R.string.appmain_tab_mine) { com.torlanex.userimpl.ui.fragment.MineFragment() },
    )

    private var current = -1

    /** Whether the work list in front is scrolled past one screen: its tab then reads "back to top". */
    private var workListPastOneScreen = false

    /** The mine page's unread total, shown on its tab. */
    private var mineUnread = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_activity_main)
        val bar = findViewById<LinearLayout>(R.id.main_tab_bar)!!
        tabs.forEachIndexed { index, tab ->
            bar.addView(TextView(this).apply {
                setText(tab.label)
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener { selectTab(index) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        selectTab(indexOf(intent))
        // the backend's configuration, for the readers of SetupConfigManager
        SetupConfigManager.fetch()
        // the find-work home waits for this before it checks its start prompts
        CommonDataBusManager.postMainActivityGetUserInfo()
        // the messages' unread total on the message tab
        MessageUnreadNumUtils.observeTotalUnreadNum(this) { showUnread(TAB_MESSAGE, it) }
        MessageUnreadNumUtils.countTotalUnreadNum()
        // the city table the city sheets list (city_data_basic)
        CityInfoClientHttpUtil.initialize().getAllCityInfoListNew(this)
        // first start: the privacy terms, before the SDKs start
        if (savedInstanceState == null) PrivacyConsent.askIfNotAgreed(this)
        // after a crash the app starts again from here: reopen the page the user was on
        CrashHandlerUtil.restartLastOpenPage(this)
    }

    override fun onDestroy() {
        CityInfoClientHttpUtil.initialize().release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectTab(indexOf(intent))
    }

    override fun onDistanceChange(isSurpassOneScreen: Boolean) {
        if (workListPastOneScreen == isSurpassOneScreen) return
        workListPastOneScreen = isSurpassOneScreen
        val index = tabs.indexOfFirst { it.key == TAB_FIND_WORK || it.key == TAB_FIND_WORKER }
        val view = findViewById<LinearLayout>(R.id.main_tab_bar)?.getChildAt(index) as? TextView ?: return
        view.setText(if (isSurpassOneScreen) R.string.appmain_tab_back_to_top else tabs[index].label)
    }

    override fun onMineUnreadTotalChanged(total: Int?) {
        mineUnread = total ?: 0
        showUnread(TAB_MINE, mineUnread)
    }

    override fun onMineRemoveUnreadChanged(count: Int) {
        mineUnread = (mineUnread - count).coerceAtLeast(0)
        showUnread(TAB_MINE, mineUnread)
    }

    /** Writes [count] after the label of the tab [key] (nothing when 0). */
    private fun showUnread(key: String, count: Int) {
        val index = tabs.indexOfFirst { it.key == key }
        val view = findViewById<LinearLayout>(R.id.main_tab_bar)?.getChildAt(index) as? TextView ?: return
        val label = getString(tabs[index].label)
        view.text = if (count > 0) "$label $count" else label
    }

    private fun indexOf(intent: Intent?): Int =
        tabs.indexOfFirst { it.key == intent?.getStringExtra(EXTRA_TAB) }.coerceAtLeast(0)

    /** Shows the fragment of tab [index], adding it on first use, and hides the others. */
    fun selectTab(index: Int) {
        if (index !in tabs.indices || index == current) return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        tabs.forEachIndexed { i, tab ->
            val shown = fm.findFragmentByTag(tab.key)
            when {
                i == index && shown == null -> transaction.add(R.id.main_container, tab.create(), tab.key)
                i == index -> transaction.show(shown!!)
                shown != null -> transaction.hide(shown)
            }
        }
        transaction.commitNowAllowingStateLoss()
        current = index
        val bar = findViewById<LinearLayout>(R.id.main_tab_bar)!!
        for (i in 0 until bar.childCount) {
            (bar.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.main_tab_selected else R.color.main_tab_normal))
        }
    }

    companion object {
        /** Names the tab to open: one of the TAB_ keys. */
        const val EXTRA_TAB = "main_tab"
        const val TAB_FIND_WORK = "find_work"
        const val TAB_FIND_WORKER = "find_worker"
        const val TAB_RECORD_ACCOUNT = "record_account"
        const val TAB_MESSAGE = "message"
        const val TAB_MINE = "mine"
    }
}
