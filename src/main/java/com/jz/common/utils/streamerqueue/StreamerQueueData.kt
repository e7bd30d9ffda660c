package com.jz.common.utils.streamerqueue

/**
 * One tip waiting in a list page's top streamer queue: its kind (rank: group, then order within
 * the group; it also orders the queue) and what it shows.
 */
class StreamerQueueData(var rank: Pair<Int, Int> = 0 to 0) {
    var content: String? = null
    /** The recruitment a stick/refresh tip is about. */
    var pid: Int? = null
    /** How many workers looked at / contacted the user's recruitment. */
    var workerCount: Int? = null
}
