/*
 * Signs a user in, then adds a global interceptor that throws IOException for any path under
 * /service/auth/account/ and counts those requests. It also routes RxJava errors that no
 * subscriber handled into a list. The test opens the page, requests a code and submits, waits for
 * two failed calls, and checks that the page stays open and nothing went unhandled.
 */
package com.torlanex.userimpl

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.jz.basic.network.ApiManager
import com.jz.userimpl.R
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.UpdateTelFirstNewActivity
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** 更换手机号 (账号设置's page) while the network fails. */
@RunWith(RobolectricTestRunner::class)
class PhoneChangeTest {

    @Test
    fun networkFailureLeavesThePageOpen() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        signInThroughLoginPage("13822240031")
        val failed = AtomicInteger()
        val uncaught = CopyOnWriteArrayList<Throwable>()
        // Errors RxJava cannot deliver to a subscriber go to this handler instead of being thrown,
        // so the final assertion can see them.
        RxJavaPlugins.setErrorHandler { uncaught += it }
        ApiManager.addGlobalInterceptor { chain ->
            if (chain.request().url.encodedPath.contains("/service/auth/account/")) { failed.incrementAndGet(); throw IOException("offline") }
            chain.proceed(chain.request())
        }
        try {
            val page = Robolectric.buildActivity(UpdateTelFirstNewActivity::class.java).setup().get()
            page.findViewById<View>(R.id.tv_msg_code).performClick()
            page.findViewById<EditText>(R.id.et_msg_code).setText("123456")
            page.findViewById<View>(R.id.btn_bottom).performClick()
            waitFor("the code's and the check's calls") { failed.get() == 2 }
            // their failures reach the page's thread soon after
            repeat(25) { if (uncaught.size < 2) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
            assertFalse(page.isFinishing)
        } finally {
            // Restores RxJava's default handling for later tests in the same process.
            RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), uncaught.toList())
    }
}
