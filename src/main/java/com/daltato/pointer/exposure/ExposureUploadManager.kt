package com.daltato.pointer.exposure

import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.point.impl.IPointerImpl
import org.json.JSONObject

/**
 * Queues the items that count as exposed and sends them, one event each, through the trackers.
 * An id stays marked as reported until [clear], so it is sent once per round.
 */
class ExposureUploadManager {
    private val reported = LinkedHashSet<String>()
    private val pending = LinkedHashMap<String, Pair<ExposureTag, JSONObject?>>()

    fun isUpload(uuid: String?): Boolean = uuid != null && reported.contains(uuid)

    fun addUpload(tag: ExposureTag, data: JSONObject?) {
        if (!reported.add(tag.id)) return
        pending[tag.id] = tag to data
    }

    fun remove(uuid: String?) {
        uuid ?: return
        reported.remove(uuid)
        pending.remove(uuid)
    }

    fun upload() {
        if (pending.isEmpty()) return
        val batch = pending.values.toList()
        pending.clear()
        val master = PointerApiFactory.instance.apiFindAll()
        batch.forEach { (tag, data) ->
            master.autoCommit(IPointerImpl(tag.eventName).addProperties(data))
        }
    }

    fun clear() {
        reported.clear()
        pending.clear()
    }
}
