package com.jz.basic.tools.fastclick

/**
 * Which pages guard their buttons against fast repeated clicks (by the activity's simple class
 * name), and how long after a click another one on the same view is dropped.
 */
object FastClickConfig {
    private val pages = mutableSetOf<String>()

    @JvmStatic
    var intervalMillis = 500L

    @JvmStatic
    @Synchronized
    fun setSwitchPages(names: Collection<String>) {
        pages.clear()
        pages.addAll(names)
    }

    @JvmStatic
    @Synchronized
    fun checkSwitchStatus(pageName: String?): Boolean = pageName != null && pageName in pages
}
