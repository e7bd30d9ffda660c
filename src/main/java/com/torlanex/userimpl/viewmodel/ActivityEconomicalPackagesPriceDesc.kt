/*
 * Sorts EconomicalPackages by descending originalPrice: compareValues gets o2 before o1, so the
 * larger price compares as smaller.
 */
package com.torlanex.userimpl.viewmodel

import com.torlanex.userimpl.bean.EconomicalPackages

import kotlin.comparisons.compareValues

class ActivityEconomicalPackagesPriceDesc<T> : Comparator<EconomicalPackages> {

    //原价降序

    override fun compare(o1: EconomicalPackages, o2: EconomicalPackages): Int =

            compareValues(o2.originalPrice, o1.originalPrice)

}
