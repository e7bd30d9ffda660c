/*
 * Reports factory-zone banner clicks and scrolls to the Volcengine backend, turning the zero-based
 * slide index into a readable ordinal label before sending it with the banner name.
 */
package com.daltato.pointer.factory

import com.daltato.pointer.point.impl.IPointerImpl

class PointBannerImpl : PointBanner {

    override fun bannerClick(position: Int, name: String?) {
        val eventName = "factoryZoneBannerClick"
        // The label shadows the Int parameter from here on, so the event carries the text label
        // and never the raw index.
        val position = getPositionStr(position)
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(
            IPointerImpl(eventName)
                .addProperties("position", position)
                .addProperties("name", name)
        )
    }

    override fun bannerScroll(position: Int, name: String?) {
        val eventName = "factoryZoneBanner"
        val position = getPositionStr(position)
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(
            IPointerImpl(eventName)
                .addProperties("position", position)
                .addProperties("name", name)
        )
    }

    /**
     * Indexes 0 to 4 map to ordinal labels, for example 2 gives "第三个". Any other value, including
     * 5 or -1, gives the fallback "未知".
     */
    private fun getPositionStr(position: Int): String {
        return when (position) {
            0 -> "第一个"
            1 -> "第二个"
            2 -> "第三个"
            3 -> "第四个"
            4 -> "第五个"
            else -> "未知"
        }
    }

}
