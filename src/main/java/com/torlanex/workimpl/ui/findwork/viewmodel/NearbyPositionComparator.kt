package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto

internal class NearbyPositionComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        // Elements must be DaltaToGuideWorkInfoDto or the cast throws. A null position sorts as -1.
        return compareValues((a as DaltaToGuideWorkInfoDto).position ?: -1, (b as DaltaToGuideWorkInfoDto).position ?: -1)
    }
}
