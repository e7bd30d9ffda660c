/*
 * Passes each points amount, null included, to MineFragment.updatePointsAmount.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentPointsAmountObserver(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(amount: Int?) {
		receiver.updatePointsAmount(amount)
	}
}
