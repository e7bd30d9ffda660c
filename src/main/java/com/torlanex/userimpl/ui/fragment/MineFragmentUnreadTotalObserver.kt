/*
 * Passes each unread total, null included, to MineFragment.updateUnreadTotal.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentUnreadTotalObserver(private val receiver: MineFragment): (Int?) -> Unit {

	override fun invoke(total: Int?) {
		receiver.updateUnreadTotal(total)
	}
}
