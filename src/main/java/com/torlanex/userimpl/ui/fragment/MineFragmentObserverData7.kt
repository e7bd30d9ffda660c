package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the amount unchanged; any null handling is left to the fragment.
 */
class MineFragmentObserverData7(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(integer: Int?) {
		receiver.updateCollectAmount(integer)
	}
}
