/*
 * Passes each contact record amount, null included, to MineFragment.updateContactRecordAmount.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentContactRecordAmountObserver(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(amount: Int?) {
		receiver.updateContactRecordAmount(amount)
	}
}
