package com.torlanex.userimpl.ui.fragment

import com.jz.common.keel.model.dto.banner.BannerInfoResult

/**
 * Feeds the bottom banner only; the top banner is handled separately.
 */
class MineFragmentObserverData19(private val receiver: MineFragment): (BannerInfoResult?) -> Unit {

	override fun invoke(result: BannerInfoResult?) {
		receiver.updateBannerBottom(result)
	}
}
