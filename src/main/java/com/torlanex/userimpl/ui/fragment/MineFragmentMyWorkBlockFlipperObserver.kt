/*
 * Passes each "my work" block flipper, null included, unchanged to
 * MineFragment.updateMyWorkBlockFlipper for the flipping lines.
 */
package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.MyWorkBlockFlipperVo

class MineFragmentMyWorkBlockFlipperObserver(private val receiver: MineFragment): (MyWorkBlockFlipperVo?) -> Unit {

	override fun invoke(flipper: MyWorkBlockFlipperVo?) {
		receiver.updateMyWorkBlockFlipper(flipper)
	}
}
