/*
 * Passes each collect amount, null included, to MineFragment.updateCollectAmount.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentCollectAmountObserver(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(amount: Int?) {
		receiver.updateCollectAmount(amount)
	}
}
