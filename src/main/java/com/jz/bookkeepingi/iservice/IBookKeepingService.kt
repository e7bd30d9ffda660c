package com.jz.bookkeepingi.iservice

import com.alibaba.android.arouter.facade.template.IProvider

/** The bookkeeping module's service: the role the user keeps accounts as (0 none yet, 1 worker, 2 foreman). */
interface IBookKeepingService : IProvider {
    val accountRole: Int
    fun saveAccountRole(role: Int)
}
