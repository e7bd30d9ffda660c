package com.torlanex.messagei.throwable

/** A socket request awaited an answer that did not come in time. */
class SocketResponseTimeoutException : Exception("no answer over the socket in time")
