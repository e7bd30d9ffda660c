/*
 * Passes each large-recharge dialog show flag to MineFragment.updateLargeRechargeShow.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentLargeReChargeDialogObserver(private val receiver: MineFragment): (Boolean) -> Unit {

	override fun invoke(show: Boolean) {
		receiver.updateLargeRechargeShow(show)
	}
}
