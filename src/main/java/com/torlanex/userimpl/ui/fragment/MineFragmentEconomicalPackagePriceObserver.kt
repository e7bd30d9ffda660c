/*
 * Passes each economical package price, null included, to MineFragment's showSavaMoneyPackages.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentEconomicalPackagePriceObserver(private val receiver: MineFragment): (String?) -> Unit {

	override fun invoke(price: String?) {
		receiver.showSavaMoneyPackages(price)
	}
}
