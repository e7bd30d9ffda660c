package com.torlanex.jlongg.main

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.torlanex.jlongg.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiRequest
import server.StandInServer
import java.time.Duration

// The steps the tests share: the main looper run until something holds, the program started from its
// launcher, a tab of its bar, a finger's tap, a recruitment posted to the backend's stand-in.

/**
 * Runs the main looper until [done] holds; fails naming [what] when [timeoutMs] passes first.
 * With [stepMs] the looper's clock moves that far each round, for what a page posts delayed.
 */
fun waitFor(what: String = "the page", timeoutMs: Long = 60_000, stepMs: Long = 0, done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
        Thread.sleep(20)
    }
    looper.idle()
}

/** Drops the view model factory kept from an earlier test: the next one is made for this test's application. */
fun forgetEarlierViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/** The program started from its launcher, with view models made for this test's application. */
fun startFromLauncher(): AppMainActivity {
    forgetEarlierViewModelFactory()
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(AppMainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
}

/** A tap on the main page's tab labelled [label]. */
fun openTab(main: AppMainActivity, @StringRes label: Int) {
    val bar = main.findViewById<LinearLayout>(R.id.main_tab_bar)
    (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.single { it.text.toString() == main.getString(label) }.performClick()
}

/** A finger's tap on [view], through the window as a real one arrives. */
fun tap(activity: Activity, view: View) {
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val t = SystemClock.uptimeMillis()
    activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Posts a recruitment of [phone]'s straight to the stand-in's publish call; answers its pid. */
fun postRecruitment(phone: String, description: String, workType: String = "9401", addressCode: String = "510100", linkman: String? = null): Long {
    val body = JsonObject().apply {
        addProperty("pro_description", description); addProperty("telphone", phone)
        addProperty("work_type", workType); addProperty("address_code", addressCode)
        linkman?.let { addProperty("linkman_name", it) }
    }
    return StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler
        .handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/publish", emptyMap(), emptyMap(), emptyMap(), body, phone))!!
        .asJsonObject.getAsJsonObject("work_info").get("pid").asLong
}
