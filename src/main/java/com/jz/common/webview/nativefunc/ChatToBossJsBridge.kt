/*
 * Forwards a chat request about a job from H5 to H5ViewModel. The view model comes from the host
 * activity at construction, and only when that activity is an H5Activity. Each later call reads
 * work_info from the payload and calls sendWorkDetailMessage only when it contains a pid.
 */
package com.jz.common.webview.nativefunc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5ViewModel
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

class ChatToBossJsBridge :AbstractJsBridge() {

    private var viewModel: H5ViewModel? = null
    init {
        initViewModel()
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)
        if(data.isNullOrEmpty()){
            return
        }

        if(activity is FragmentActivity){
            val jRoot = JSONObject(data)
            // getJSONObject, getLong and getInt throw JSONException if work_info or is_contact is
            // missing. is_free_chat defaults to false, and is_contact counts as true only when it
            // equals 1.
            val workObj = jRoot.getJSONObject("work_info")

            if(workObj.has("pid")){
                viewModel?.sendWorkDetailMessage(
                    workObj.getLong("pid"),
                    workObj.getInt("is_contact") == 1,
                    workObj.optBoolean("is_free_chat",false)
                )
            }
        }

    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // When the activity is not an H5Activity, viewModel stays null and handleJsBridge sends
        // nothing.
        val h5Activity = activity as H5Activity? ?: return
        viewModel = ViewModelProvider(h5Activity).get(
            H5ViewModel::class.java
        )
    }




}
