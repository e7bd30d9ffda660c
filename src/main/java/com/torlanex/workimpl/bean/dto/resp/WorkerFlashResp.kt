package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/** The answer to refreshing a recruitment: needBuy 1 when a paid refresh is needed, annual_consumed 1 when the annual benefit was used. */
class WorkerFlashResp : Serializable {
    var pid: Int? = null
    var needBuy: Int? = null
    var annual_consumed: Int? = null
    var annualConsumeNum: Int = 0
}
