package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the string unchanged; the fragment receives null as well.
 */
class MineFragmentObserverData14(private val receiver: MineFragment): (String?) -> Unit {

	override fun invoke(s: String?) {
		receiver.showChatFreePackages(s)
	}
}
