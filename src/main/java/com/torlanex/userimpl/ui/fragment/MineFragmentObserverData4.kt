package com.torlanex.userimpl.ui.fragment

/**
 * Takes a non-null Boolean, so there is never a null case to handle.
 */
class MineFragmentObserverData4(private val receiver: MineFragment): (Boolean) -> Unit {

	override fun invoke(z: Boolean) {
		receiver.updateLargeRechargeShow(z)
	}
}
