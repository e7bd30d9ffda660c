/*
 * Starts a chat from an H5 page. If the payload's "is_chat" is 0, including when it is absent, it
 * opens the add-friend screen with "group_id" and calls back to JS with an empty string only on
 * result code 151. Any other value passes the raw payload to the web-view service. A second path
 * stores a payload, requests the user's published recruitment, and forwards the observed boolean
 * to the find-worker call.
 */
package com.jz.common.webview.nativefunc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5ViewModel
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.extension.logE
import org.json.JSONObject

/**
 * 发起聊天
 */
class CreateChatJsBridge : AbstractJsBridge(){

    private var viewModel: H5ViewModel?=null
    /**
     * Set by getMyPublishRecruit and read when the view model's result arrives; sendFindWorker
     * sends an empty string if it is unset.
     */
    private var data:String?=null

    init {
        initViewModel()
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        logE("---------handleJsBridge----createChat-----"+data)

        if (data.isNullOrEmpty()) return
        if (activity !is FragmentActivity) return
        try {
            val name = JSONObject(data)
            val isChat = name.optInt("is_chat")
            if(isChat == 0){
                val postcard = ARouter.getInstance().build("/message/AddFriendSendCode")
                    .withString("param1",name.optString("group_id"))
                postcard.navigation(activity as FragmentActivity){ result ->
                    if(result.resultCode == 151){
                        jsFuncCallback?.onCallback("")
                    }
                }
                return
            }
            val webViewService = getWebViewService()
            webViewService?.getNewMsgActivityParams(data)
        } catch (ex: Exception) {
        }
    }

    private fun initViewModel() {
        // Returns early when there is no activity, leaving viewModel null so getMyPublishRecruit
        // requests nothing.
        val activity = activity as H5Activity? ?: return
        val model = ViewModelProvider(activity).get(H5ViewModel::class.java)
        model.mMyPublishRecruit.observe(activity) {
            sendFindWorker(it)
        }
        viewModel = model
    }


    private fun getMyPublishRecruit(data: String?) {
        this.data = data
        viewModel?.getMyPublishRecruit()
    }

    private fun sendFindWorker(haveWork: Boolean) {
        val webViewService = getWebViewService()
        webViewService?.sendFindWorker(this.data?:"",haveWork)
    }
}
