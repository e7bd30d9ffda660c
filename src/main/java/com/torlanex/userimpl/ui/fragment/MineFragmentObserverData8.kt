package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the amount unchanged, null included.
 */
class MineFragmentObserverData8(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(integer: Int?) {
		receiver.updateContactRecordAmount(integer)
	}
}
