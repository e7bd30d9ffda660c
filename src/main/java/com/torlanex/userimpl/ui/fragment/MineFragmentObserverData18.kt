package com.torlanex.userimpl.ui.fragment

import com.jz.common.keel.model.dto.banner.BannerInfoResult

/**
 * Feeds the top banner only; the bottom banner has its own forwarder.
 */
class MineFragmentObserverData18(private val receiver: MineFragment): (BannerInfoResult?) -> Unit {

	override fun invoke(result: BannerInfoResult?) {
		receiver.updateBannerTop(result)
	}
}
