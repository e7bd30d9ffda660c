/*
 * Passes each Kaigong bean amount, null included, to MineFragment.updateKaigongBeanAmount.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentKaigongBeanAmountObserver(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(amount: Int?) {
		receiver.updateKaigongBeanAmount(amount)
	}
}
