package com.torlanex.workimpl.bean.dto.req

/** The body asking for a recruitment's detail ([pid]; [committed]: as its publisher submitted it). */
class JobDetailReq(val pid: Long?, val committed: Boolean = false)
