package com.torlanex.workimpl

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The real-name check before a recruiter looks at workers (the first commit's WorkerForceAuthCheckUtil):
 * an unverified user is stopped, with the prompt to verify, once the prompts of the project's kind
 * (the backend's user project type: 1 常规, 2 区域) reached the configured count; labour projects and
 * verified users pass.
 */
@RunWith(RobolectricTestRunner::class)
class WorkerForceAuthTest {

    private val phone = "13900000041"

    @Before
    fun signIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        token = server.openSession(phone)
        if (!headerAdded) {
            headerAdded = true
            ApiManager.addGlobalInterceptor { chain -> chain.proceed(token?.let { chain.request().newBuilder().header("token", it).build() } ?: chain.request()) }
        }
        UserManager.saveLoginUser(phone, verified = false)
        // the backend's switches: a prompt count of 2 on ordinary projects, 1 on zone projects
        SetupConfigManager.saveSetupConfig(Gson().fromJson(
            "{\"configs\":{\"jgj_force_auth_n_1\":{\"sys_value\":\"2\"},\"jgj_force_auth_n_2\":{\"sys_value\":\"1\"}}}", RawSystemConfig::class.java))
    }

    @After
    fun resetApi() {
        token = null
        ApiManager.setBaseUrlMapper(null)
    }

    companion object {
        /** The session of the test running, sent as the app's session header (the common layer's header interceptor is not in yet). */
        private var token: String? = null
        private var headerAdded = false
    }

    private fun projectType(type: Int) {
        val c = URL("http://mapi.${StandInServer.HOST}/standin/user/project-type").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(mapOf("phone" to phone, "proj_type" to type)).toByteArray()) }
        assertEquals(0, JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.get("code").asInt)
    }

    private fun check(activity: FragmentActivity): Boolean? {
        var answer: Boolean? = null
        WorkerForceAuthCheckUtil.checkForceAuth(activity) { answer = it }
        val deadline = System.currentTimeMillis() + 5_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer
    }

    /** What the prompts shown count (checkAuthDialogShowType, in the background). */
    private fun promptShown(expectNorm: Int) {
        WorkerForceAuthCheckUtil.checkAuthDialogShowType()
        val deadline = System.currentTimeMillis() + 5_000
        while (SPCompatUtils.getNormFindWorkerUserAuthDialogNumOfTimes() < expectNorm && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun anUnverifiedRecruiterIsStoppedOnceTheProjectKindsPromptsReachTheCount() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        projectType(1)
        assertEquals(true, check(activity))
        promptShown(1)
        assertEquals(true, check(activity))
        promptShown(2)
        assertEquals(2, SPCompatUtils.getNormFindWorkerUserAuthDialogNumOfTimes())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(false, check(activity))
        assertNotNull(ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()

        // zone projects count their own prompts (none yet); labour projects are never stopped
        projectType(2)
        assertEquals(true, check(activity))
        projectType(0)
        assertEquals(true, check(activity))

        // a verified user passes at once
        projectType(1)
        UserManager.saveVerified(true, "张三")
        assertEquals(true, check(activity))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
