package com.torlanex.workimpl.bean.rxbus

/** Sent when the viewer contacted the publisher of recruitment [pid] from its detail. */
data class JobContactedEvent(val pid: String)
