package com.torlanex.userimpl.ui.fragment

/**
 * Forwards the string as given; null and empty both reach the fragment.
 */
class MineFragmentObserverData13(private val receiver: MineFragment): (String?) -> Unit {

	override fun invoke(s: String?) {
		receiver.showSavaMoneyPackages(s)
	}
}
