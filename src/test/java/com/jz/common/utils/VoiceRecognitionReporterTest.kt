/*
 * Puts 30 `.pcm` files in the audio cache and calls `reportVoice` twice in a row. It waits until
 * the cache directory is empty, then pulls every multipart filename from the upload requests the
 * server recorded. The test expects each file exactly once.
 */
package com.jz.common.utils

import com.google.gson.JsonObject
import com.jz.basic.tools.file.FileDirUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.io.File

/** The cached voice recordings are sent to the backend once each and then deleted. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecognitionReporterTest {

    @Test
    fun twoReportsSendEachRecordingOnce() {
        val server = StandInServer.startForApp()
        server.routes.add("POST", "service/util/file/upload-to-server") { JsonObject() }
        val dir = File(FileDirUtils.getExternalFilesDir() + "/jgj_audio_cache").apply { mkdirs() }
        repeat(30) { File(dir, "voice$it.pcm").writeText("audio $it") }

        VoiceRecognitionReporter.reportVoice()
        VoiceRecognitionReporter.reportVoice()
        // Polls for up to 400 × 50 ms, about 20 s; the extra 500 ms afterwards gives a late
        // duplicate upload time to arrive.
        for (i in 0 until 400) { if (dir.list()!!.isEmpty()) break; Thread.sleep(50) }
        Thread.sleep(500)

        // Sorted lists catch both a missing and a repeated filename.
        val sent = server.exchanges().filter { it.url.contains("upload-to-server") }
            .flatMap { Regex("filename=\"([^\"]+)\"").findAll(it.body).map { m -> m.groupValues[1] }.toList() }
        assertEquals((0 until 30).map { "voice$it.pcm" }.sorted(), sent.sorted())
    }
}
