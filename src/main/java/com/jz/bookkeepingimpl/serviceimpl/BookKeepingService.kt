package com.jz.bookkeepingimpl.serviceimpl

import android.content.Context
import com.jz.basic.datastore.DataStoreProxy
import com.jz.bookkeepingi.iservice.IBookKeepingService
import com.jz.common.mamanger.UserManager

/** The role each user keeps accounts as (0 none yet, 1 worker, 2 foreman), kept on the phone per user. */
class BookKeepingService : IBookKeepingService {

    override fun init(context: Context?) {}

    override val accountRole: Int
        get() = DataStoreProxy.instance().getValue(key(), 0)

    override fun saveAccountRole(role: Int) = DataStoreProxy.instance().putValue(key(), role)

    private fun key() = "account_role_" + UserManager.getUserId()
}
