package com.torlanex.jlongg.main.msg

/** Told on the RxBus when the unread count of a recommending conversation ([type], e.g. "user_subscribe") changed. */
class RxBusReCommend(val type: String)
