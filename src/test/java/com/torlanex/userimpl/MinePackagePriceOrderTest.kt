/*
 * Checks, without Android, that ActivityEconomicalPackagesPriceDesc orders priced packages from
 * highest to lowest original price and puts a null price after them.
 */
package com.torlanex.userimpl

import com.torlanex.userimpl.bean.EconomicalPackages
import com.torlanex.userimpl.viewmodel.ActivityEconomicalPackagesPriceDesc
import org.junit.Assert.assertEquals
import org.junit.Test

/** The mine page's package offers are ordered by original price, highest first, unknown last. */
class MinePackagePriceOrderTest {

    private val packages = listOf(
        EconomicalPackages(showName = "none", originalPrice = null),
        EconomicalPackages(showName = "low", originalPrice = 990f),
        EconomicalPackages(showName = "high", originalPrice = 3000f),
    )

    @Test
    fun economicalPackagesHighestOriginalPriceFirstUnknownLast() {
        // Worked case: 3000f comes before 990f and null comes last, giving high, low, none.
        val sorted = packages.sortedWith(ActivityEconomicalPackagesPriceDesc<EconomicalPackages>())
        assertEquals(listOf("high", "low", "none"), sorted.map { it.showName })
    }
}
