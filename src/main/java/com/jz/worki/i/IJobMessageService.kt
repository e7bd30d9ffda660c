package com.jz.worki.i

import com.alibaba.android.arouter.facade.template.IProvider

/** The message module's side of the work module's collections. */
interface IJobMessageService : IProvider {
    /** Tells the chat with user uid that the user's collection of them changed (status 1 kept, 0 dropped). */
    fun modifyCollectGroupExtendInfo(uid: Long, status: Int)

    /** The same for a uid as the worker cards hold it (a String). */
    fun modifyCollectGroupExtendInfo(uid: String, status: Int) = modifyCollectGroupExtendInfo(uid.toLongOrNull() ?: 0L, status)
}
