package com.torlanex.messageimpl.manager

import com.torlanex.messageimpl.bean.UserInfoBean
import com.torlanex.messageimpl.receiver.MessageUserInfoUpdateReceiver
import com.torlanex.messageimpl.repo.DBUserinfoRepository
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The chat users' names and heads (table jgj_user_info) kept in memory; pages register for the
 * users they show and are told when their info is loaded.
 */
object MessageUserInfoManager {

    private val cache = ConcurrentHashMap<Long, UserInfoBean>()
    private val receivers = ConcurrentHashMap<MessageUserInfoUpdateReceiver, Set<Long>>()
    private val executor = Executors.newSingleThreadExecutor()

    /** Loads these users from the table on a background thread, then tells the receivers registered for them. */
    fun warmUpCache(uids: Collection<Long>) {
        if (uids.isEmpty()) return
        val ids = uids.toList()
        executor.execute { onUserInfoUpdated(DBUserinfoRepository.getInstance().queryUserInfo(ids)) }
    }

    /** Keeps the users' info and tells each receiver registered for one of them. */
    fun onUserInfoUpdated(userInfos: List<UserInfoBean>) {
        userInfos.forEach { info -> info.uid?.let { cache[it] = info } }
        receivers.forEach { (receiver, uids) ->
            val mine = userInfos.filter { it.uid in uids }
            if (mine.isNotEmpty()) receiver.onReceive(mine)
        }
    }

    fun registerUserInfoChangeManager(uids: Collection<Long>, receiver: MessageUserInfoUpdateReceiver) {
        receivers[receiver] = uids.toSet()
    }

    fun unregisterUserInfoChangeManager(receiver: MessageUserInfoUpdateReceiver) {
        receivers.remove(receiver)
    }

    /**
     * The kept info of [userId], else the table's; null for an unknown user. On the main thread the
     * table is read in the background instead (the user's receivers hear it).
     */
    fun queryUserInfo(userId: Long?): UserInfoBean? {
        userId ?: return null
        cache[userId]?.let { return it }
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            warmUpCache(listOf(userId))
            return null
        }
        return DBUserinfoRepository.getInstance().queryUserInfo(userId)?.also { cache[userId] = it }
    }
}
