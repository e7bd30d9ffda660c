package com.daltato.pointer.factory

/** Events of the factory zone's banner: a click on, or a scroll to, the banner at [position]. */
interface PointBanner {
    fun bannerClick(position: Int, name: String?)

    fun bannerScroll(position: Int, name: String?)
}
