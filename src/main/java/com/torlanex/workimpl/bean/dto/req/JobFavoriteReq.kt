package com.torlanex.workimpl.bean.dto.req

/** The body of a collect request: operator 1 collects, 0 drops the collection. */
class JobFavoriteReq(val operator: Int)
