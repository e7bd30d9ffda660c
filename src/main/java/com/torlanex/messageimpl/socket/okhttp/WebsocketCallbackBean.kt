package com.torlanex.messageimpl.socket.okhttp

import com.jz.common.bean.SocketCallback
import com.jz.common.bean.SocketReq
import java.util.concurrent.ScheduledFuture

/** A request awaiting its answer: the callback and the timeout task that fails it. */
class WebsocketCallbackBean(val req: SocketReq, val callback: SocketCallback, val timeoutScheduled: ScheduledFuture<*>)
