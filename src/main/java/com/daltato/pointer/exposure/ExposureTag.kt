package com.daltato.pointer.exposure

/**
 * The exposure state an item view carries while it is shown: its id and event, when the current
 * visible stretch started (0 or less when the page was not visible), when it ended, and the time of
 * earlier stretches ([exposureTime], added up on each pause). [firstExposure] marks items tagged on
 * the first screen of a load.
 */
data class ExposureTag(
    val id: String,
    val eventName: String,
    var startTime: Long,
    val firstExposure: Boolean = false,
) {
    var endTime: Long = 0L
    var exposureTime: Long = 0L

    /** Time shown in ms: the earlier stretches plus the current one, if it is running. */
    fun realExposureTime(): Long {
        val current = if (startTime > 0 && endTime >= startTime) endTime - startTime else 0L
        return exposureTime + current
    }
}
