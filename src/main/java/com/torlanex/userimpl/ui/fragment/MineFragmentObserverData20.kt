package com.torlanex.userimpl.ui.fragment

/**
 * Passes the unread total through untouched, so null arrives as null.
 */
class MineFragmentObserverData20(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(integer: Int?) {
		receiver.updateUnreadTotal(integer)
	}
}
