/*
 * Uploads saved Java leak reports: each JSON file in the leak report directory becomes a
 * ReportData, goes to the MemoryMonitor reporter, and is deleted once the returned result reports
 * success. Callers queue work through the companion's start, which packs the session id and the
 * send-old flag into the intent that onHandleWork reads back.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.send

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.aliyun.emas.apm.mem.monitor.FileStore
import com.aliyun.emas.apm.mem.monitor.MemoryMonitor
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Sdk
import com.google.android.gms.tasks.Task
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class JavaLeakService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val javaLeakReportDir = FileStore(applicationContext).javaLeakReportDir

        val sendOld = intent.getBooleanExtra(EXTRA_SEND_OLD, false)
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)

        // When sending old reports, skip the report of the current session
        var files = javaLeakReportDir.listFiles()?.filter { it.isFile }?.let { reportFiles ->
            return@let if (sendOld){
                // With sendOld set, a file whose base name equals the session id is left for
                // later. For example, with session s1, the file s1.x is skipped. When sendOld is
                // false, every file is sent.
                reportFiles.filterNot {
                    it.nameWithoutExtension == sessionId
                }
            } else{
                reportFiles
            }
        }

        // files is null when listFiles returns null, for example when the directory is missing;
        // then nothing is sent.
        files?.forEach {
            try {
                val hprof = JSONObject(it.readText())
                val payload = hprof.getJSONObject("payload")
                val eventTime = hprof.getLong("eventTime")
                val sampleRate = hprof.getDouble("sampleRate")
                val sdkJson = hprof.getJSONObject("sdk")
                val appJson = hprof.getJSONObject("app")
                // The file name carries the report identity: its extension becomes eventId and its
                // base name becomes sessionId. Passing the file lets deleteSentFile remove it
                // after upload.
                MemoryMonitor.getInstance().getReporter().report(
                    ReportData(
                        eventId = it.extension,
                        eventTime = eventTime,
                        payload = payload,
                        sdk = Sdk.fromJson(sdkJson),
                        appInfo = AppInfo.fromJson(appJson),
                        sampleRate = sampleRate.toFloat(),
                        sessionId = it.nameWithoutExtension,
                        file = it
                    )
                ).continueWith(::deleteSentFile)
            } catch (e: JSONException) {
                // A file with bad JSON or a missing field is deleted without being reported, so it
                // is not parsed again on later runs.
                it.delete()
            }
        }
    }

    companion object Launcher {
        private const val JOB_ID = 6191610

        private const val EXTRA_SESSION_ID = "extra_sessionId"
        private const val EXTRA_SEND_OLD = "extra_send_old"

        /**
         * Both extras are always written, so by default onHandleWork sees an empty session id.
         */
        fun start(context: Context, sessionId: String = "", sendOld: Boolean = false) {
            val intent = Intent(context, JavaLeakService::class.java)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_SEND_OLD, sendOld)
            enqueueWork(context, JavaLeakService::class.java, JOB_ID, intent)
        }

        private fun deleteSentFile(task: Task<ReportData>) {
            task.result.also {
                // A file is deleted only when the reporter marks the returned ReportData as
                // successful; otherwise it stays for a later run.
                if (it.success) {
                    it.file?.delete()
                }
            }
        }
    }
}
