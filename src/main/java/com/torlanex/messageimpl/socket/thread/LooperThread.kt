package com.torlanex.messageimpl.socket.thread

import android.os.Handler
import android.os.HandlerThread

/** A background thread with a looper; [handler] posts (delayed) work to it once started. */
class LooperThread : HandlerThread("message-socket-retry") {
    @Volatile
    var handler: Handler? = null
        private set

    override fun onLooperPrepared() {
        handler = Handler(looper)
    }

    @Synchronized
    override fun start() {
        super.start()
        handler = Handler(looper)
    }
}
