package com.torlanex.workimpl.util

import com.jz.basic.datastore.DataStoreProxy

/**
 * The worker cards the user opened, per list (scene), kept in the data store so a list shows them
 * as browsed (dimmed) later too.
 */
object WorkHuntingBrowseUtil {
    private const val STORE = "work_hunting_browse"

    private fun read(scene: String): Set<String> =
        DataStoreProxy.instance().getValue(scene, "", STORE).orEmpty().split(",").filterTo(HashSet()) { it.isNotEmpty() }

    /** Whether worker [uid]'s card was opened from list [scene]. */
    fun browsedUid(uid: String, scene: String): Boolean = uid.isNotEmpty() && uid in read(scene)

    /** Whether it was opened before; marks it opened now. */
    fun checkBrowsedUid(uid: String, scene: String): Boolean {
        val browsed = read(scene)
        if (uid in browsed) return true
        DataStoreProxy.instance().putValue(scene, (browsed + uid).joinToString(","), STORE)
        return false
    }
}
