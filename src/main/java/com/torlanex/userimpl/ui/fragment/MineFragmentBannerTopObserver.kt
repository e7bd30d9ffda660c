/*
 * Forwards each top banner result, null included, unchanged to the receiving MineFragment's
 * updateBannerTop.
 */
package com.torlanex.userimpl.ui.fragment

import com.jz.common.keel.model.dto.banner.BannerInfoResult

class MineFragmentBannerTopObserver(private val receiver: MineFragment): (BannerInfoResult?) -> Unit {

	override fun invoke(bannerInfo: BannerInfoResult?) {
		receiver.updateBannerTop(bannerInfo)
	}
}
