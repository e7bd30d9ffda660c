/*
 * Passes each chat-free package price, null included, to MineFragment.showChatFreePackages.
 */
package com.torlanex.userimpl.ui.fragment

class MineFragmentChatFreePackagePriceObserver(private val receiver: MineFragment): (String?) -> Unit {

	override fun invoke(price: String?) {
		receiver.showChatFreePackages(price)
	}
}
