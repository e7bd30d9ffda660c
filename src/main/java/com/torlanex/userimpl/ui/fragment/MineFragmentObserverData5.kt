package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the amount unchanged; null is not turned into zero here.
 */
class MineFragmentObserverData5(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(integer: Int?) {
		receiver.updateKaigongBeanAmount(integer)
	}
}
