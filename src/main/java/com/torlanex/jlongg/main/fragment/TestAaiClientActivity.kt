/*
 * A test screen that drives a shared voice recognition manager: the start and stop buttons begin
 * and end recording, and each recognized text slice the manager reports is shown in a text view.
 * On creation it asks only for the microphone and internet permissions that are not yet granted.
 * On destroy it stops recording and detaches its listener before it drops its references.
 */
package com.torlanex.jlongg.main.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.jz.common.voice.VoiceRecognitionManager
import java.util.LinkedList

class TestAaiClientActivity : Activity() {

    private var tvContent: TextView? = null
    private var voiceRecognitionManager: VoiceRecognitionManager? = null
    private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_layout)
        initView()
        voiceRecognitionManager = VoiceRecognitionManager.instance
        // The callback is wrapped in runOnUiThread, so the text view is only touched on the main
        // thread, whatever thread the manager reports from.
        voiceRecognitionManager?.onSliceSuccessListener = { text ->
            runOnUiThread {
                // 在主线程上执行的操作
                tvContent?.text = text
            }
        }
        checkPermissions()
    }

    private fun checkPermissions() {
        // Holds only the permissions that are still missing. If all of them are granted, the list
        // stays empty and no request dialog is shown.
        val permissionList = LinkedList<String>()

        addPermission(permissionList, Manifest.permission.RECORD_AUDIO)
        addPermission(permissionList, Manifest.permission.INTERNET)

        if (permissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionList.toTypedArray(),
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            )
        }
    }

    private fun addPermission(permissionList: MutableList<String>, permission: String) {
        if (ContextCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionList.add(permission)
        }
    }

    private fun initView() {
        findViewById<Button>(R.id.bt_start).setOnClickListener { view ->
            Tracker.onClick(view)
            start()
        }
        findViewById<Button>(R.id.bt_stop).setOnClickListener { view ->
            Tracker.onClick(view)
            stop()
        }
        tvContent = findViewById(R.id.tv_content)
    }

    private fun start() {
        voiceRecognitionManager?.startRecord()
    }

    private fun stop() {
        voiceRecognitionManager?.stopRecord()
    }

    override fun onDestroy() {
        voiceRecognitionManager?.stopRecord()
        // An empty lambda replaces the listener, so the shared manager no longer holds a closure
        // over this activity and its text view once the activity is destroyed.
        voiceRecognitionManager?.onSliceSuccessListener = { }
        voiceRecognitionManager = null
        tvContent = null
        super.onDestroy()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Each touch goes to Tracker first and is then dispatched normally.
        Tracker.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }
}
