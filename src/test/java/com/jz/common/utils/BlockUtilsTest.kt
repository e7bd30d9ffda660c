/*
 * Checks that BlockUtils answers each request through exactly one of two callbacks, `allow` or
 * `block`. The answer depends on the `block_for_dalta_to` value saved with SetupConfigManager, the
 * scenes listed in `CommonEndpoints.blockedScenes`, and the beans granted to the session's phone.
 * The companion starts the server once per class and routes ApiManager to it. It then opens the
 * backend session, which has to exist before the API services that carry it are built. `outcome`
 * runs the main looper until a callback has fired.
 */
package com.jz.common.utils

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.mamanger.SetupConfigManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import server.CommonEndpoints
import server.StandInServer

/** A feature blocked by the backend's decision: blocked scenes end in onBlock, others go on. */
@RunWith(RobolectricTestRunner::class)
class BlockUtilsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Started once for the whole class because `@BeforeClass` runs before any test.
            StandInServer.startForApp()
            // Every request, whatever service it belongs to, is sent to this one host.
            ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
            // before the app's API services are made: they carry the session
            backendSessionOf(PHONE)
        }

        @AfterClass
        @JvmStatic
        fun plainHostOff() {
            // Clears the mapper and ends the session set up in `backend`, once all tests of the
            // class have run.
            ApiManager.setBaseUrlMapper(null)
            endBackendSession()
        }

        /**
         * The phone the session is opened for, and the one granted beans in the second test.
         */
        private const val PHONE = "13800009941"
    }

    /**
     * Asks by scene; the lifecycle scope of the activity runs the request.
     */
    private fun check(activity: AppCompatActivity, scene: Int): String = outcome { allow, block ->
        BlockUtils.blockForDaltaToByScene(activity, scene, activity.lifecycleScope, allow, block)
    }

    /**
     * Collects the callback's word into a list and polls up to 100 rounds of about 50 ms, roughly
     * 5 s, idling the main looper each round. `single()` fails if both callbacks fired, or one
     * fired twice, before the poll.
     */
    private fun outcome(ask: (() -> Unit, () -> Unit) -> Unit): String {
        val outcome = mutableListOf<String>()
        ask({ outcome += "allow" }, { outcome += "block" })
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (outcome.isNotEmpty()) return outcome.single()
            Thread.sleep(50)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun blockedSceneIsStoppedOthersGoOn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // MASS is now blocked on the server; no other scene is listed by this test.
        CommonEndpoints.blockedScenes += BlockUtils.Scene.MASS

        // The backend's switch is off: nothing is asked, everything goes on.
        SetupConfigManager.saveSetupConfig(SetupConfigBean().apply { put("block_for_dalta_to", 0) })
        assertEquals("allow", check(activity, BlockUtils.Scene.MASS))

        // With the switch at 1 the server's scene list decides. MASS is listed and ends in
        // `block`; PUBLISH_RECRUITMENT is not listed and goes on.
        SetupConfigManager.saveSetupConfig(SetupConfigBean().apply { put("block_for_dalta_to", 1) })
        assertEquals("block", check(activity, BlockUtils.Scene.MASS))
        assertEquals("allow", check(activity, BlockUtils.Scene.PUBLISH_RECRUITMENT))
    }

    @Test
    fun withTheBlockOnOnlyAUserWithoutBeansIsStopped() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SetupConfigManager.saveSetupConfig(SetupConfigBean().apply { put("block_for_dalta_to", 1) })
        // Local helper: the same question asked by bean balance rather than by scene.
        fun beans() = outcome { allow, block -> BlockUtils.blockForDaltaToByQueryKaigongBean(activity, activity.lifecycleScope, allow, block) }
        assertEquals("block", beans())
        // Three beans for the session's phone are enough to turn the answer from `block` into
        // `allow`.
        CommonEndpoints.grantBeans(PHONE, 3)
        assertEquals("allow", beans())
    }
}
