package com.jz.jsbridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * The JS bridge of one web view. The page sends a message {"handlerName", "data", "callbackId"}
 * (through the JS interface [JS_INTERFACE_NAME].send); the native function registered under that
 * name gets the data and answers through its callback, which goes back to the page as
 * {"responseId", "responseData"}. Native code calls page functions the same way ([callHandler]),
 * and the page's answers come back to the given callback.
 */
class BridgeHelper(var webView: WebView?) {

    /** A native function the page can call. */
    fun interface NativeHandler {
        fun handle(data: String?, callback: IJsFuncCallback)
    }

    private val handlers = LinkedHashMap<String, NativeHandler>()
    private val pendingAnswers = HashMap<String, IJsFuncCallback>()
    private val ids = AtomicLong()
    private val main = Handler(Looper.getMainLooper())

    /** Every message sent to the page, oldest first (bounded), for logging and tests. */
    val sentToPage: MutableList<String> = ArrayList()

    fun registerHandler(name: String, handler: NativeHandler) {
        handlers[name] = handler
    }

    fun unregisterHandler(name: String) {
        handlers.remove(name)
    }

    fun hasHandler(name: String): Boolean = handlers.containsKey(name)

    /**
     * A message from the page. A message that is not the bridge's JSON, or names no function,
     * is answered with an error when it has a callback id, else dropped.
     */
    fun onMessageFromPage(message: String?) {
        val json = try {
            JSONObject(message ?: "")
        } catch (e: Exception) {
            return
        }
        val responseId = json.optString("responseId")
        if (responseId.isNotEmpty()) {
            pendingAnswers.remove(responseId)?.onCallback(json.optString("responseData"))
            return
        }
        val callbackId = json.optString("callbackId")
        val name = json.optString("handlerName")
        val data = if (json.has("data") && !json.isNull("data")) json.get("data").toString() else null
        val answer = IJsFuncCallback { response ->
            if (callbackId.isNotEmpty()) {
                send(JSONObject().put("responseId", callbackId).put("responseData", response ?: "").toString())
            }
        }
        val handler = handlers[name]
        if (handler == null) {
            answer.onCallback(JSONObject().put("code", -1).put("message", "no native function $name").toString())
            return
        }
        handler.handle(data, answer)
    }

    /** Calls the page's function [name] with [data]; its answer goes to [callback]. */
    @JvmOverloads
    fun callHandler(name: String, data: String?, callback: IJsFuncCallback? = null) {
        val message = JSONObject().put("handlerName", name).put("data", data ?: "")
        if (callback != null) {
            val id = "native_cb_" + ids.incrementAndGet()
            pendingAnswers[id] = callback
            message.put("callbackId", id)
        }
        send(message.toString())
    }

    private fun send(message: String) {
        synchronized(sentToPage) {
            sentToPage.add(message)
            while (sentToPage.size > 200) sentToPage.removeAt(0)
        }
        val view = webView ?: return
        val script = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ")"
        main.post { view.evaluateJavascript(script, null) }
    }

    companion object {
        /** The name the page reaches the bridge's JS interface by. */
        const val JS_INTERFACE_NAME = "WebViewJavascriptBridgeNative"
    }
}
