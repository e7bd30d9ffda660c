package com.torlanex.jlongg.db.datacenter.dataoperations

import com.torlanex.jlongg.main.application.UclientApplication

/** The old app's data helpers, one of each. */
object DBFactory {
    @JvmStatic
    fun getGroupDiscussionDbHelper(): GroupDiscussionDbHelper = GroupDiscussionDbHelper

    @JvmStatic
    fun getWorkTypeListDbHelperImpl(): WorkTypeListDbHelperImpl = WorkTypeListDbHelperImpl.getInstance(UclientApplication.instance)
}
