package com.daltato.pointer.volcengine.deeplink

import com.daltato.pointer.volcengine.deeplink.entity.ALinkEntity
import com.daltato.pointer.volcengine.deeplink.entity.AttributionEntity

/** Receives the deep-link and attribution data the tracker reports (null when there is none). */
interface IDeepALink {
    fun getALinkData(aLink: ALinkEntity?)

    fun getAttributionData(attribution: AttributionEntity?)
}
