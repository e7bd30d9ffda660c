/*
 * Keeps one OkHttp WebSocket open, passes each incoming text frame to the registered receivers,
 * and matches replies to pending request callbacks. connect() builds a signed URL and opens a
 * socket, and the listener drops events from any socket that is no longer the current one. send()
 * registers a callback keyed by req.seq, together with a timeout task, before it writes the
 * request as JSON. onMessage matches a reply by client_msg_id, cancels that reply's timeout and
 * runs its callback on a thread pool. After an abnormal close or a failure, a randomly delayed
 * reconnect is posted to the retry looper thread.
 */
package com.torlanex.messageimpl.socket.okhttp

import android.app.Application
import com.google.gson.Gson
import com.torlanex.messagei.throwable.SocketResponseTimeoutException
import com.torlanex.messageimpl.socket.thread.LooperThread
import com.torlanex.messageimpl.socket.tools.AuthToolKit
import com.jz.basic.log.LogProxy
import com.jz.basic.network.ApiManager
import com.jz.common.bean.SocketCallback
import com.jz.common.bean.SocketReq
import com.jz.common.interfaci.i.MsgCmdFilter
import com.jz.common.interfaci.i.OnMsgReceiveOrigin
import com.jz.common.interfaci.token.ITokenManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.keel.service.ServiceHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class OkWebSocketClient(val application: Application, val receivers: Map<OnMsgReceiveOrigin, MsgCmdFilter?>) {

    /**
     * OkHttp pings every 25 seconds, and a missing pong fails the socket, which reaches onFailure
     * and then reconnect.
     */
    private var mOkHttpClient = OkHttpClient.Builder()
            .pingInterval(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    private var mWebSocket: WebSocket? = null
    /**
     * The thread is started at construction so that reconnect can post delayed tasks to its
     * handler.
     */
    private var mRetryThread: LooperThread = LooperThread().apply {
        start()
    }

    private val mWebSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            LogProxy.instance().i(TAG, "onOpen: webSocket[$webSocket]")
            // After connect or disconnect has replaced mWebSocket, events from the old socket are
            // dropped here, and in each callback below.
            if (webSocket != mWebSocket) return

            for ((receiver, _) in receivers) {
                receiver.onSocketOpen(response.code, response.message)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogProxy.instance().i(TAG, "onMessage: webSocket[$webSocket] text: $text")
            if (webSocket != mWebSocket) return

            // 1. 解析 cmd
            var cmd: Int? = null
            // If the text is not JSON, or cmd is missing or not an int, cmd stays null, and that
            // null is what the filters receive.
            try {
                val json = JSONObject(text)
                if (json.has("cmd")) {
                    cmd = json.getInt("cmd")
                }
            } catch (_: Exception) {
            }

            // 2. 解析 client_msg_id
            var clientMsgId: String? = null
            try {
                val json = JSONObject(text)
                if (json.has("client_msg_id")) {
                    clientMsgId = json.getString("client_msg_id")
                }
            } catch (_: Exception) {
            }

            // 如果 有 client_msg_id，先去 callback 中查找是否有符合要求的 WebsocketCallbackBean
            // 如果有，取消 timeoutTask，然后在线程中执行其回调

            if (clientMsgId != null) {
                // This lock is shared with the timeout task, so only the reply or the timeout
                // removes the entry, and the callback fires once; a duplicate reply finds nothing.
                synchronized(CALLBACK_LOCK) {
                    val callbackBean = mCallbacks.remove(clientMsgId)
                    if (callbackBean != null) {
                        callbackBean.timeoutScheduled.cancel(false)
                        // The callback runs on the pool rather than on OkHttp's reader thread, so
                        // a slow callback does not hold up incoming frames.
                        mExecutors.execute {
                            callbackBean.callback.onResponse(callbackBean.req, text)
                        }
                    }
                }
            }


            for ((receiver, filter) in receivers) {
                // A null filter accepts everything, and messages that already matched a callback
                // still go to the receivers.
                val acceptCmd = filter?.let { it.filter(cmd) } ?: true
                if (!acceptCmd) continue

                receiver.onMessageReceive(text)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            LogProxy.instance().i(TAG, "onClosed: webSocket[$webSocket]")
            if (webSocket != mWebSocket) return

            for ((receiver, _) in receivers) {
                receiver.onSocketClose(code, reason)
            }
            // Code 1000 is a normal closure; disconnect() closes with 1000, so a deliberate close
            // does not trigger a reconnect.
            if (code != 1000) { // 不正常关闭，主动重连
                reconnect(webSocket)
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            LogProxy.instance().i(TAG, "onFailure: webSocket[$webSocket]")
            if (mWebSocket != webSocket) return

            for ((receiver, _) in receivers) {
                receiver.onSocketError(t)
            }
            reconnect(webSocket)
        }
    }

    @Synchronized
    fun connect() {
        // Clearing the old socket first makes its later events fail the identity check in the
        // listener.
        disconnect()

        // A token beginning with "A " has that prefix stripped before it goes into the query
        // string.
        var token: String? = ServiceHelper.getServiceProvider(ITokenManager::class.java)?.readToken(application)
        token?.let { if (it.startsWith("A ")) token = it.substring(2) }
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        val nonce = AuthToolKit.nonce()
        val wsUrl = StringBuilder().apply {
            append("wss://ws.messaging.example/ws")
            append("?token=${token}")
            append("&timestamp=${timestamp}")
            append("&os=A")
            append("&nonce=${nonce}")
            append("&sign=${AuthToolKit.sign(timestamp, nonce)}")
        }.toString()
        val request = Request.Builder().url(ApiManager.mapUrl(wsUrl)).build()
        // newWebSocket connects asynchronously, and the result arrives through mWebSocketListener.
        mWebSocket = mOkHttpClient.newWebSocket(request, mWebSocketListener)
    }

    @Synchronized
    fun disconnect() {
        mWebSocket?.close(1000, null)
        mWebSocket = null
    }

    @Synchronized
    private fun reconnect(webSocket: WebSocket) {

        // No automatic reconnect is scheduled when isYpUser() returns 1.
        if (SetupConfigManager.isYpUser() == 1){
            return
        }
        LogProxy.instance().i(TAG, "reconnect: post reconnect task")

        // 随机延迟 3~10 秒后重连，期间若已重新连接则放弃
        mRetryThread.handler?.postDelayed({
            // The delay is 3000 ms plus a random 0 to 999 times 7, so between 3000 and 9993 ms; a
            // float of 0.5 gives 3000 + 3500 = 6500. The check skips the reconnect if a newer
            // connect or a disconnect has already replaced the failed socket.
            if (mWebSocket == webSocket) {
                connect()
            }
        }, 3000L + ((Random().nextFloat() * 1000L).toLong() * 7))
    }

    private val mGson = Gson()
    private val mCallbacks = ConcurrentHashMap<String, WebsocketCallbackBean>()
    private val mCallbackTimeoutScheduled = Executors.newScheduledThreadPool(4)
    /**
     * With no core threads and a SynchronousQueue, each task gets an idle thread or a new one, and
     * idle threads end after 60 seconds.
     */
    private val mExecutors: Executor = ThreadPoolExecutor(0, Int.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>())

    /**
     * The callback is registered before sending so that a fast reply can find it. If there is no
     * socket, or send returns false, the entry stays until its timeout reports an error.
     */
    private fun sendInner(timeoutMills: Long, req: SocketReq, callback: SocketCallback?): Boolean {
        // 0.按规则发送
        // 1.维护call backs
        // 2.执行send

        // 0.按规则发送
        if ((req.needResponse == 1) && (callback != null)) {
            // 0.1.需要响应同时需要回调的情况下
            // 1.维护call backs
            synchronized(CALLBACK_LOCK) {
                // When the timeout fires, the entry is removed and onError is called with code 1,
                // unless a reply removed it first.
                val scheduled = mCallbackTimeoutScheduled.schedule({
                    synchronized(CALLBACK_LOCK) {
                        val callbackBean = mCallbacks.remove(req.seq)
                        if (callbackBean != null) {
                            callbackBean.callback?.onError(1, SocketResponseTimeoutException())
                        }
                    }
                }, timeoutMills, TimeUnit.MILLISECONDS)

                // The key is req.seq, so a server reply must carry that same value in
                // client_msg_id to be matched.
                mCallbacks[req.seq] = WebsocketCallbackBean(req, callback, scheduled)
            }
        }

        // 2.执行send
        val webSocket = mWebSocket
        return if (webSocket != null) {
            val sendData = mGson.toJson(req)
            webSocket.send(sendData)
        } else {
            false
        }
    }

    /**
     * A non-null callback forces needResponse to 1, and the timeout is 60 × 1000 = 60000 ms.
     */
    fun send(req: SocketReq, callback: SocketCallback?): Boolean {
        LogProxy.instance().i(TAG, "send cmd: " + req.cmd + "; data: " + req.data)
        if (callback != null) {
            req.needResponse = 1
        }
        return sendInner(RESPONSE_TIMEOUT_SECONDS * 1000, req, callback)
    }

    companion object {
        const val RESPONSE_TIMEOUT_SECONDS = 60L
        const val TAG = "OkWebSocket"
        /**
         * The lock lives in the companion object, so every instance shares it.
         */
        val CALLBACK_LOCK = Any()
    }

}
