/*
 * Bridges a web page's recording control to VoiceRecognitionManager: a status of 1 starts
 * recording once the microphone and storage permissions are held, and any other status stops it.
 * Recognised text arrives asynchronously through a slice listener into sbData. A status-0 call
 * hands that text back to the page as a "data" field before stopping. The manager is created on
 * the first call that has an activity and is released in onDestroy.
 */
package com.jz.common.webview.nativefunc

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.utils.VoiceRecognitionReporter
import com.jz.common.voice.VoiceRecognitionManager
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

class OpenAppRecordingJsBridge : AbstractJsBridge() {

    companion object {
        const val TAG = "OpenAppRecordingJsBridge"
    }

    /**
     * Holds the latest callback from handleJsBridge, because requestPermissions replies through it
     * when the grant arrives after the call has returned.
     */
    private var mFuncCallback: IJsFuncCallback? = null
    private var voiceRecognitionManager: VoiceRecognitionManager? = null
    /**
     * Holds only the most recent recognised slice, not a running transcript, because the listener
     * clears it before appending.
     */
    private val sbData = StringBuilder()

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)
        try {
            mFuncCallback = jsFuncCallback
            // optInt gives 0 for a missing or non-numeric status, so such a call returns the
            // buffered text and stops recording.
            val actionStatus = JSONObject(data).optInt("status")
            LogProxy.instance().e(TAG, "--actionStatus---$actionStatus")
            activity?.let { context ->
                if (voiceRecognitionManager == null) {
                    voiceRecognitionManager = VoiceRecognitionManager.getInstance()
                    voiceRecognitionManager?.initRecord(context)
                }
                // The listener is set again on every call, replacing the previous one.
                voiceRecognitionManager?.setOnSliceSuccessListener { message ->
                    LogProxy.instance().e(TAG, "----回调----$message")
                    sbData.clear()
                    sbData.append(message.trim())
                }
                if (actionStatus == 0) {
                    val jsonObject = JSONObject()
                    // This reply is sent before stopRecord runs below, so a slice that arrives
                    // after this point stays in sbData for the next status-0 call unless a newer
                    // slice replaces it.
                    jsonObject.put("data", sbData.toString().trim())
                    jsFuncCallback?.onCallback(jsonObject.toString())
                    sbData.clear()
                }
            }
            if (actionStatus == 1) {
                activity?.let { context ->
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        val jsonObject = JSONObject()
                        jsonObject.put("start", 1)
                        jsFuncCallback?.onCallback(jsonObject.toString())
                        startRecord()
                    } else {
                        //请求权限
                        requestPermissions()
                    }
                }
            } else {
                stopRecord()
            }
        } catch (e: Exception) {
        }
    }

    // 请求麦克风权限、读写权限；
    private fun requestPermissions() {
        activity?.let {
            val voiceInfo = XPermissionUtils.getInstance().getVoiceInfo()
            XPermissionUtils.getInstance().getPermission(it, object : PermissionResultListener {
                override fun GrantedPermission() {
                    val jsonObject = JSONObject()
                    jsonObject.put("start", 1)
                    mFuncCallback?.onCallback(jsonObject.toString())
                    startRecord()
                }

                // A denial sends nothing to the page and leaves recording off.
                override fun DeniedPermission() {
                }
            }, voiceInfo, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun startRecord() {
        voiceRecognitionManager?.startRecord()
    }

    private fun stopRecord() {
        voiceRecognitionManager?.stopRecord()
    }

    private fun releaseRecord() {
        voiceRecognitionManager?.releaseRecord()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        releaseRecord()
        VoiceRecognitionReporter.reportVoice()
        super.onDestroy(owner)
    }
}
