/*
 * Forwards each bottom banner result, null included, unchanged to the receiving MineFragment's
 * updateBannerBottom.
 */
package com.torlanex.userimpl.ui.fragment

import com.jz.common.keel.model.dto.banner.BannerInfoResult

class MineFragmentBannerBottomObserver(private val receiver: MineFragment): (BannerInfoResult?) -> Unit {

	override fun invoke(bannerInfo: BannerInfoResult?) {
		receiver.updateBannerBottom(bannerInfo)
	}
}
