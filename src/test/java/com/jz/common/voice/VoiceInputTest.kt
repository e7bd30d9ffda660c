/*
 * Before each test, adds Sichuan and Chengdu and work type 9301 to the server's tables and grants
 * record-audio. `say` queues a sentence on AudioRecordDataSource, opens the recognizer dialog on a
 * fresh activity, and polls the main looper until the callback delivers a bean or about 5 s pass.
 * The tests then read either the bean's content or, when nothing matched, the dialog's failure
 * tip. The base URL mapper is cleared after every test.
 */
package com.jz.common.voice

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.tencent.aai.audio.data.AudioRecordDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.StandInServer

/**
 * Voice input as the find-work pages open it: the sheet records, the recognizer (its stand-in
 * microphone) hears a sentence, and the helper asks the backend which city and work type it names
 * (CommonRepository.getVoiceRecognitionResults) before handing them to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceInputTest {

    @Before
    fun pointAtStandIn() {
        StandInServer.startForApp()
        // Routes every API service to the server's `mapi` host.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        // Each table is edited under its own lock. Entries with codes starting "51" are removed
        // first, so repeated setups do not add the province and city twice.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.removeAll { it.code.startsWith("51") }
            CommonEndpoints.cities += CommonEndpoints.City("510000", "1", "四川", "四川省")
            CommonEndpoints.cities += CommonEndpoints.City("510100", "510000", "成都", "成都市")
        }
        synchronized(CommonEndpoints.workTypes) { CommonEndpoints.workTypes[9301L] = "钢筋工" }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun resetApi() = ApiManager.setBaseUrlMapper(null)

    private fun say(sentence: String): Pair<VoiceRecognizerDialogHelper, () -> VoiceRecognizerResultBean?> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var result: VoiceRecognizerResultBean? = null
        // The sentence is queued before the dialog starts recording, so the first audio read hears
        // it.
        AudioRecordDataSource.speak(sentence)
        val helper = VoiceRecognizerDialogHelper(activity)
        // The first argument is the dialog's hint text; the callback only stores what the helper
        // hands over.
        helper.showVoiceRecognizerDialog("成都，钢筋工", addRecognizingUIStatus = false, requiresServerRecognition = true) { result = it }
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) break
            Thread.sleep(50)
        }
        // Returns the result as a lambda, so the test reads whatever was stored by the end of
        // polling, which is null if nothing came.
        return helper to { result }
    }

    @Test
    fun spokenCityAndWorkTypeReachTheCaller() {
        val (helper, result) = say("成都招钢筋工")
        val bean = result()!!
        assertEquals("成都招钢筋工", bean.originContent)
        assertEquals("成都市", bean.cityList!!.single().city)
        assertEquals("四川省", bean.cityList!!.single().province)
        assertEquals(listOf(9301L), bean.workTypeList!!.map { it.id })
        // After a successful recognition the dialog is still showing.
        assertTrue(helper.voiceRecognizerDialog!!.isShowing)
    }

    @Test
    fun speechNamingNeitherCityNorWorkTypeShowsTheFailure() {
        val (helper, result) = say("你好")
        // Speech naming neither a city nor a work type never reaches the caller.
        assertNull(result())
        val tips = helper.voiceRecognizerDialog!!.findViewById<TextView>(R.id.tv_tips_title)!!
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_voice_recognizer_failed), tips.text.toString())
    }
}
