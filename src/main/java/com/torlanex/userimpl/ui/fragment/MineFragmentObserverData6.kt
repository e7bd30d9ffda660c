package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the points amount as-is, null included.
 */
class MineFragmentObserverData6(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(integer: Int?) {
		receiver.updatePointsAmount(integer)
	}
}
